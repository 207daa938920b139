package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.telsavik.telsavik.IntroActivity;
import com.telsavik.telsavik.ui.flip.GalleryNavigator;

/**
 * Follows the intro gallery: moves the dots and shows the description of the selected picture.
 */
public class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
    final IntroActivity activity;
    final GalleryNavigator navigator;

    public GalleryItemSelectListener(IntroActivity activity, GalleryNavigator navigator) {
        this.activity = activity;
        this.navigator = navigator;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.currentIndex = position;
        navigator.setPosition(position);
        // Fewer descriptions than pictures repeat from the first.
        activity.descText.setText(activity.descriptions[position % activity.descriptions.length]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
