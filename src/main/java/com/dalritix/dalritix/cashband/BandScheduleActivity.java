/*
 * Adds or edits one band schedule. The intent carries the title, the time in millis and whether
 * the schedule is new. Saving takes the calendar date plus the picker hour and minute and checks
 * two limits in BandDBHelper: at most 4 per day and at most 32 future schedules. A future time is
 * written to the database and to the band over Bluetooth; a past time goes only to the database.
 * When editing, the old row is deleted before validation, and restoreBeforeSchedule puts it back
 * on every failure path. On success the chosen DateTime is returned with result code 999.
 */
package com.dalritix.dalritix.cashband;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.cashband.util.CustomCalendarView;
import com.dalritix.dalritix.util.db.BandDBHelper;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * 일정 추가 / 수정 페이지 Activity
 */
public class BandScheduleActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    public static final String INTENT_KEY_TIME = "INTENT_KEY_TIME";
    public static final String INTENT_KEY_IS_NEW_SCHEDULE = "INTENT_KEY_IS_NEW_SCHEDULE";
    public static final String INTENT_SCHEDULE_RESULT_DATE = "INTENT_SCHEDULE_RESULT_DATE";
    /**
     * Passed to setResult as the result code, with the chosen DateTime under
     * INTENT_SCHEDULE_RESULT_DATE.
     */
    public static final int INTENT_SCHEDULE_RESULT_CODE = 999;
    private static final int MAX_ONE_DAY_SCHEDULE = 4;         // 같은 날에 했수 있는 최대 스캐쥴
    public static final int MAX_TOTAL_SCHEDULE = 32;            // 밴드 디바이스가 가질수있는 최대 스캐쥴
    private static final int MAX_HOUR = 24;                     // 시간 최대값
    private static final int MAX_MINUTE = 60;                   // 분 최대값
    private static final int TITLE_TEXT_LIMIT = 16;             // 제목 글자 수 제한

    private TextView tv_schedule_title_limit;   // 일정 글자 제한
    private TextView tv_full_save_btn;          // 등록 버튼
    private EditText et_schedule_title;         // 제목 입력
    private CustomCalendarView dp_calendar;     // 달력
    private NumberPicker np_set_hour;           // 시간 선택
    private NumberPicker np_set_minute;         // 분 선택
    private ProgressBar progress;               // 진행 progress

    private BandDBHelper mBandDBHelper;         // 알람 데이터 처리
    /**
     * Stays at the creation time when no time extra is given; otherwise it holds the edited
     * schedule's original time, used for deletion and restore.
     */
    private DateTime mBeforeDate = new DateTime();              // 수정하기전 값 날짜
    /**
     * setValues reads this right after assigning it from the intent, which relies on a nonzero
     * INTENT_KEY_TIME extra; onClickSave recomputes it from the calendar and pickers.
     */
    private DateTime mSelectDate;               // 수정하진 날짜
    private boolean mIsNewSchedule = true;     // 새로 만든 스캐쥴
    /**
     * Non-null only when an edited schedule's old time was still ahead and the connection
     * succeeded; saveSchedule treats it as the signal to delete the old band copy.
     */
    private CashBandManager mBeforeBandManager; // 이전 일정의 밴드 사본 삭제용

    /**
     * Filled by setTime before initView hands them to the pickers as displayed values, whose
     * lengths (24 and 60) match the picker ranges.
     */
    private String[] mHourArray = new String[MAX_HOUR];           // 시간 배열
    private String[] mMinuteArray = new String[MAX_MINUTE];           // 분 배열

    private void initView() {
        tv_schedule_title_limit = (TextView) findViewById(R.id.tv_schedule_title_limit);
        tv_full_save_btn = (TextView) findViewById(R.id.tv_full_save_btn);
        et_schedule_title = (EditText) findViewById(R.id.et_schedule_title);
        et_schedule_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A toast appears whenever the text exceeds 16 characters, and the counter always
                // shows the current length.
                if (s.length() > TITLE_TEXT_LIMIT) {
                    Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_title_limit), Toast.LENGTH_SHORT).show();
                }
                tv_schedule_title_limit.setText(String.format(getResources().getString(R.string.cashband_schedule_txt_title_limit), s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the last character; because editing the Editable re-runs the watcher, a
                // 20-character paste is trimmed one character at a time down to 16.
                if(s.length() > TITLE_TEXT_LIMIT){
                    s.delete(s.length()-1, s.length());
                }
            }
        });
        dp_calendar = (CustomCalendarView) findViewById(R.id.dp_calendar);
        progress = (ProgressBar) findViewById(R.id.progress);
        np_set_hour = (NumberPicker) findViewById(R.id.np_set_hour);
        np_set_minute = (NumberPicker) findViewById(R.id.np_set_minute);

        // 키보드 입력 없애기
        np_set_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // set_hour
        np_set_hour.setMinValue(0);
        // Maps the picker value directly to the hour of day, 0 to 23, with labels from mHourArray.
        np_set_hour.setMaxValue(23);
        np_set_hour.setDisplayedValues(mHourArray);
        // set_minute
        np_set_minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_set_minute.setMinValue(0);
        np_set_minute.setMaxValue(59);
        // Minute labels are zero-padded, e.g. value 5 displays "05".
        np_set_minute.setDisplayedValues(mMinuteArray);

        findViewById(R.id.tv_remove_btn).setOnClickListener(this);
        findViewById(R.id.tv_save_btn).setOnClickListener(this);
    }

    /**
     * 삭제 버튼 클릭
     **/
    private void onClickRemove() {
        // A new schedule has nothing stored, so removal just closes the screen.
        progress.setVisibility(View.VISIBLE);
        if (mIsNewSchedule) {
            Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_delete), Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
            finish();
        } else {
            // A schedule still in the future may also be on the band, so both copies are deleted
            // only after a connection succeeds; on failure nothing is deleted and the screen stays
            // open.
            if (mBeforeDate.getMillis() > new DateTime().getMillis()) {
                new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
                    @Override
                    public void onSuccess(final CashBandManager cashBandManager) {
                        mBandDBHelper.deleteSchedule(mBeforeDate);
                        cashBandManager.deleteSchedule(mBeforeDate);
                        Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_delete), Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.GONE);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_alarm_txt_not_connected), Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.GONE);
                    }
                });
            } else {
                // Past schedules are deleted only from the database, since saveSchedule only
                // writes future times to the band.
                mBandDBHelper.deleteSchedule(mBeforeDate);
                Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_delete), Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                finish();
            }
        }
    }

    /**
     * 저장 / 수정 버튼 클릭
     */
    private void onClickSave() {
        // An empty title is rejected before any database or Bluetooth work.
        if (et_schedule_title.getText().toString().length() == 0) {
            Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_require_title), Toast.LENGTH_SHORT).show();
        } else {
            progress.setVisibility(View.VISIBLE);
            // For example, a calendar date with hour 9 and minute 5 becomes 09:05:00 on that date.
            mSelectDate = dp_calendar.getDate().withHourOfDay(np_set_hour.getValue()).withMinuteOfHour(np_set_minute.getValue()).withSecondOfMinute(0);
            if (!mIsNewSchedule) { // 수정일경우
                // The old entry is dropped from the database first, so the per-day count in
                // saveSchedule does not include the schedule being edited. It is put back if the
                // save fails.
                mBandDBHelper.deleteSchedule(mBeforeDate);
                // The band is reached first while the old time is still ahead, so its copy can be
                // removed once the save succeeds.
                if (mBeforeDate.getMillis() > new DateTime().getMillis()) {
                    new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
                        @Override
                        public void onSuccess(CashBandManager cashBandManager) {
                            mBeforeBandManager = cashBandManager;
                            saveSchedule();
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Nothing on the band has changed yet, so only the deleted database
                            // row needs restoring.
                            Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_alarm_txt_not_connected), Toast.LENGTH_SHORT).show();
                            restoreBeforeSchedule();
                            progress.setVisibility(View.GONE);
                        }
                    });
                } else {
                    saveSchedule();
                }
            } else {
                saveSchedule();
            }
        }
    }

    private void saveSchedule() {
        // When editing, the old row was already deleted, so it does not count here; a day that
        // already holds 4 other schedules rejects the save.
        if (mBandDBHelper.selectDateSchedule(mSelectDate).size() >= MAX_ONE_DAY_SCHEDULE) { // 설정한 날짜에 최대 4개 알람이 캐시닥터에 저장되어 있다면
            Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_txt_select_date_max_item), Toast.LENGTH_SHORT).show();
            restoreBeforeSchedule();
            progress.setVisibility(View.GONE);
        } else {
            // A past time is stored only in the database. If the old copy was reachable on the
            // band, it is deleted through the connection obtained in onClickSave.
            if (mSelectDate.getMillis() < new DateTime().getMillis()) {
                Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_commit), Toast.LENGTH_SHORT).show();
                if (mBeforeBandManager != null) mBeforeBandManager.deleteSchedule(mBeforeDate);
                mBandDBHelper.syncSchedule(mSelectDate, et_schedule_title.getText().toString());
                progress.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra(INTENT_SCHEDULE_RESULT_DATE, mSelectDate);
                setResult(INTENT_SCHEDULE_RESULT_CODE, intent);
                finish();
            } else if (mBandDBHelper.futureSchedule().size() >= MAX_TOTAL_SCHEDULE) { // 설정 가능한 최대 일정은 32개다
                Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_txt_all_max_item), Toast.LENGTH_SHORT).show();
                restoreBeforeSchedule();
                progress.setVisibility(View.GONE);
            } else {
                // Opens a new connection. The old band copy is deleted through this new manager,
                // with mBeforeBandManager serving only as a flag, before the new schedule is
                // synced to the database and written to the band.
                new BluetoothConnectionManager(this).connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
                    @Override
                    public void onSuccess(final CashBandManager cashBandManager) {
                        if (mBeforeBandManager != null) cashBandManager.deleteSchedule(mBeforeDate);
                        mBandDBHelper.syncSchedule(mSelectDate, et_schedule_title.getText().toString());
                        cashBandManager.writeSchedule(mSelectDate, et_schedule_title.getText().toString());
                        Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_schedule_commit), Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_SCHEDULE_RESULT_DATE, mSelectDate);
                        setResult(INTENT_SCHEDULE_RESULT_CODE, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // The database row for an edited schedule is put back, because nothing new
                        // was stored.
                        Toast.makeText(BandScheduleActivity.this, getString(R.string.cashband_alarm_txt_not_connected), Toast.LENGTH_SHORT).show();
                        restoreBeforeSchedule();
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * 수정 실패 시 이전 일정을 DB에 되돌림
     */
    private void restoreBeforeSchedule() {
        // Only edits have a deleted row to restore. It is re-synced with the original intent
        // title, not the text currently typed.
        if (!mIsNewSchedule) {
            mBandDBHelper.syncSchedule(mBeforeDate, getIntent().getStringExtra(INTENT_KEY_TITLE));
        }
    }

    /**
     * 시간 초기화
      */
    private void setTime() {
        for (int i = 0; i < MAX_HOUR; i++) {
            mHourArray[i] = String.valueOf(i);
        }

        for (int i = 0; i < MAX_MINUTE; i++) {
            // Locale.KOREA fixes the digit formatting regardless of the device locale.
            mMinuteArray[i] = String.format(Locale.KOREA, "%02d", i);
        }
    }

 private void setValues() {
     // 알람 DB 초기화
     mBandDBHelper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);

     Intent intent = getIntent();
     String title = intent.getStringExtra(INTENT_KEY_TITLE);
     long intentTime = intent.getLongExtra(INTENT_KEY_TIME, 0);
     // Defaults to a new schedule when the extra is absent.
     mIsNewSchedule = intent.getBooleanExtra(INTENT_KEY_IS_NEW_SCHEDULE, true);

     // 새로운 일정을 만든것일 경우에만 완료 버튼 활성화
     if (mIsNewSchedule) {
         // Both this button and tv_save_btn route to onClickSave.
         tv_full_save_btn.setVisibility(View.VISIBLE);
         tv_full_save_btn.setOnClickListener(this);
     }

     if (!TextUtils.isEmpty(title)) et_schedule_title.setText(title);
     if (intentTime != 0) {
         // mSelectDate starts as the same DateTime as mBeforeDate until a save recomputes it.
         mBeforeDate = new DateTime().withMillis(intentTime);
         mSelectDate = mBeforeDate;
     }

     // 다른 페이지에서 선택한 날짜로 셋팅
     dp_calendar.setYear(mSelectDate.getYear());
     // The calendar's setMonth and setDay receive values one lower than Joda's one-based month and
     // day; for example, 5 March becomes 2 and 4.
     dp_calendar.setMonth(mSelectDate.getMonthOfYear() - 1);
     dp_calendar.setDay(mSelectDate.getDayOfMonth() - 1);
     np_set_hour.setValue(mSelectDate.getHourOfDay());
     np_set_minute.setValue(mSelectDate.getMinuteOfHour());

     // Covers the empty-title case; setting a non-empty title above already updated the counter
     // through the watcher.
     tv_schedule_title_limit.setText(String.format(getResources().getString(R.string.cashband_schedule_txt_title_limit), et_schedule_title.getText().length()));
 }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remove_btn:
                // Removal requires confirmation first; only the positive button calls
                // onClickRemove.
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
                deleteBuilder.setMessage(getString(R.string.cashband_schedule_delete_popup));
                deleteBuilder.setPositiveButton(getString(R.string.cashband_as_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickRemove();
                        dialog.dismiss();
                    }
                });
                deleteBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                deleteBuilder.show();
                break;
            case R.id.tv_save_btn:
            case R.id.tv_full_save_btn:
                onClickSave();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_schedule);
        // setTime must run before initView, which passes the label arrays to the pickers, and
        // initView before setValues, which uses the bound views.
        setTime();
        initView();
        setValues();
    }
}
