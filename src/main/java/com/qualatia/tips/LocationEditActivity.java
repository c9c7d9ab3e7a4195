/*
 * Collects a typed location and returns it with RESULT_OK in the "location" extra when the finish
 * button is tapped; back closes the screen without a result.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class LocationEditActivity extends BasicActivity {

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_edit);

        initView();
    }

    private void initView() {
        mInput = (EditText) findViewById(R.id.location_create_edit);

        findViewById(R.id.add_location_over).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The text is returned even if it is empty; LocationSelectActivity then stays open
                // instead of using it.
                intent.putExtra("location",mInput.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void back(View view) {
        finish();
    }
}
