/*
 * Sets the loader font on the secondary screen's three text views; every lifecycle hook here is
 * empty.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.widget.TextView;

public class GameLoaderSecondaryController extends ViewController {

    GameLoaderSecondaryController(View view, GodController godController) {
        super(view, godController);
        ((TextView)view.findViewById(R.id.tipsTextView1)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.tipsTextView2)).setTypeface(Typefaces.KOMIKA_AXIS);
        ((TextView)view.findViewById(R.id.loadingTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
    }

    @Override
    public void viewDidLoad() {
    }

    @Override
    public void onBackButtonPressed() {

    }

    @Override
    public void onSecondDisplayConnected() {

    }

    @Override
    public void onPause() {

    }
}
