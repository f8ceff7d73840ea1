package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Forum settings screen, part of the larger program; only opened from here. */
public class ForumSettingsActivity extends AppCompatActivity {
}
