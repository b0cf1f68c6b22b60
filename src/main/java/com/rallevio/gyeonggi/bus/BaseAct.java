package com.rallevio.gyeonggi.bus;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every activity of the app: an AppCompatActivity, so each screen has the support action
 * bar (or sets its own Toolbar as one).
 */
public class BaseAct extends AppCompatActivity {
}
