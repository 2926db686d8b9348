/*
 * Shows the list of surahs. Tapping one stores its one-based number in a static field and opens
 * ReadAndListen. The intent carries no extras, so the choice reaches the player only through that
 * field.
 */
package com.norrero;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class AllReadAndListen extends AppCompatActivity {

    // The chosen surah, read by ReadAndListen: 1 Rehman, 2 Yaseen, 3 Mulak, 4 Waqia, 5 Muzammil.
    static int chosenSurah;
    ListView surahList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_read_and_listen);

        surahList = findViewById(R.id.surahList);
        surahList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions start at zero, so tapping the third row (position 2) stores 3.
                chosenSurah = position + 1;
                startActivity(new Intent(AllReadAndListen.this, ReadAndListen.class));
            }
        });
    }
}
