/*
 * Shows the app's screens as fragments in one container. MainFragment goes in as the root, and
 * other pages are opened over it.
 */
package com.jalvovia.metromanhk;

import android.os.Bundle;

import com.jalvovia.metromanhk.fragment.MainFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Hosts MainFragment and the pages opened over it.
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after re-creation the fragment manager restores its fragments
        // itself, and loading the root again would stack a second MainFragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.main_container, MainFragment.newInstance());
        }
    }
}
