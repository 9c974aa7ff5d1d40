/*
 * Shows the first-run guide page and, when its begin button is tapped, records that the guide has
 * been seen and moves on to Main_Activity. The flag is stored in the private "my_pref" preferences
 * before the next screen starts, so a later launch can read it and skip the guide.
 */
package app.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braverix.bussiness.Main_Activity;

public class GuideFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View guideView=inflater.inflate(R.layout.activity_guide_day1, container, false);
        // The click handler needs the fragment to be attached, because getActivity() is used for
        // the preferences, the intent and finish().
        guideView.findViewById(R.id.beginButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 置为 false 则 表示不是第一次启动
                        // 进入 Main_Activity
                        SharedPreferences prefs = getActivity().getSharedPreferences("my_pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=prefs.edit();
                        // The flag is stored as the string "false", not as a boolean, so whatever
                        // reads it must use getString with the same key.
                        editor.putString("guide_activity","false");
                        // commit() writes synchronously, so the flag is on disk before the
                        // activity switch below.
                        editor.commit();

                        startActivity(new Intent(getActivity() , Main_Activity.class));
                        // Finishing the host activity takes the guide off the back stack, so Back
                        // from Main_Activity does not return to it.
                        getActivity().finish();

                    }
                }
        );
        return guideView;
    }
}
