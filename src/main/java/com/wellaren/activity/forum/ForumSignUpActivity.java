package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Forum sign-up screen, part of the larger program; only opened from here. */
public class ForumSignUpActivity extends AppCompatActivity {
}
