/*
 * A title bar view that inflates its own layout into itself and keeps references to its child
 * views. The setters return the same instance so calls can be chained. Callers can also change the
 * public child views directly.
 */
package com.braverix.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class baseCustomTitle extends LinearLayout {
    public ImageView backIcon;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView titleText;
    public View leftView;

    public baseCustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child views must be looked up after inflation. findViewById searches the views just
        // attached to this layout.
        LayoutInflater.from(context).inflate(R.layout.custom_base_title, this);
        this.leftView = findViewById(R.id.baseLeftLayout);
        this.titleText = findViewById(R.id.baseTextViewTitle);
        this.leftIcon = findViewById(R.id.baseLeftIcon);
        this.backIcon = findViewById(R.id.baseTitleBack);
        this.rightIcon = findViewById(R.id.baseRightIcon);
    }

    public baseCustomTitle setRightIcon(int id) {
        // A positive resource id shows the icon and 0 hides it with GONE, so it takes no space.
        // setImageResource(0) clears the image.
        this.rightIcon.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
        this.rightIcon.setImageResource(id);
        return this;
    }

    public baseCustomTitle setLeftIcon(int id) {
        this.leftIcon.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
        this.leftIcon.setImageResource(id);
        return this;
    }

    public baseCustomTitle setBackIcon(int id) {
        this.backIcon.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
        this.backIcon.setImageResource(id);
        return this;
    }

    public baseCustomTitle setTitleBackground(int id) {
        // Applies the resource to this bar itself, not to a child view.
        setBackgroundResource(id);
        return this;
    }

    public baseCustomTitle setTitle(String title) {
        // Null or empty text hides the title view entirely. Any other text shows it.
        this.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        this.titleText.setText(title);
        return this;
    }
}
