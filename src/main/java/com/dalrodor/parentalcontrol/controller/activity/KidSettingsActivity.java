/*
 * Declares a settings screen that has no behaviour of its own beyond BaseActivity.
 */
package com.dalrodor.parentalcontrol.controller.activity;

public class KidSettingsActivity extends BaseActivity {
}
