/*
 * Shows a short toast when started with an intent carrying a data URI, and an error toast when
 * there is no intent; it never finishes itself.
 */
package com.dalritix.dalritix.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;

@Deprecated
public class DalritixGameSchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            if (getIntent().getData() != null) {
                Toast.makeText(this, "응답", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "잘못된 요청입니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
