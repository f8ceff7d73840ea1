package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Forum member list screen, part of the larger program; only opened from here. */
public class ForumPeopleActivity extends AppCompatActivity {
}
