/*
 * Screen for creating or editing one bus-stop bookmark, chosen by the "ID" intent extra: a
 * negative or missing ID starts a new bookmark from the stop extras, otherwise the stored bookmark
 * is loaded through DatabaseHelper. The user edits the name, the quick flag, a start and end time
 * and seven weekday toggles, all held in this activity's views and fields until the save dialog
 * writes them with insertBookmark or updateBookmark. onClick serves the time fields, which open a
 * TimePickerDialog whose result comes back through onTimeSet, and the day cells, which flip a
 * boolean and its background colour. Leaving goes through onBackPressed, which asks for
 * confirmation unless isBackPressed was set first.
 */
package com.rallevio.gyeonggi.bus;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.rallevio.gyeonggi.bus.bean.BookmarkVo;
import com.rallevio.gyeonggi.bus.helper.ADHelper;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CreateModifyBookmarkAct extends BaseAct implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	EditText etName;
	TextView tvBusstopNm, tvBusstopNo;
	CheckBox cbQuick;
	TextView tvStime, tvEtime;
	TextView tvSun, tvMon, tvTue, tvWed, tvThu, tvFri, tvSat;
	
	/**
	 * Row id of the bookmark being edited; -1 (the intent default) means a new bookmark, and its
	 * sign decides both which branch onCreate takes and whether save inserts or updates.
	 */
	int id;
	
	/**
	 * Stop data from the intent, filled only for a new bookmark; busstopId, lat and lon reach the
	 * database only through insertBookmark.
	 */
	String busstopNm, busstopMId, busstopId;
	double lat, lon;
	/**
	 * Once true, onBackPressed finishes the activity directly instead of asking; the save, delete
	 * and cancel-confirm paths set it just before calling onBackPressed.
	 */
	boolean isBackPressed;
	
	/**
	 * Records which time view opened the picker, so onTimeSet, shared by both fields, knows where
	 * to write the chosen time.
	 */
	View selTimeView;
	/**
	 * Weekday selection written on save; each flag must stay in step with its cell's background
	 * colour, which onCreate and onClick update together.
	 */
	boolean isSun, isMon, isTue, isWed, isThu, isFri, isSat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_modify_bookmark);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF3D6DC6));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.bookmark));
		
		etName = findViewById(R.id.et_name);
		tvBusstopNm = findViewById(R.id.tv_busstop_nm);
		tvBusstopNo = findViewById(R.id.tv_busstop_no);
		
		cbQuick = findViewById(R.id.cb_quick);
		tvStime = findViewById(R.id.tv_stime);
		tvEtime = findViewById(R.id.tv_etime);
		tvSun = findViewById(R.id.tv_sun);
		tvMon = findViewById(R.id.tv_mon);
		tvTue = findViewById(R.id.tv_tue);
		tvWed = findViewById(R.id.tv_wed);
		tvThu = findViewById(R.id.tv_thu);
		tvFri = findViewById(R.id.tv_fri);
		tvSat = findViewById(R.id.tv_sat);
		
		tvStime.setOnClickListener(this);
		tvEtime.setOnClickListener(this);
		tvSun.setOnClickListener(this);
		tvMon.setOnClickListener(this);
		tvTue.setOnClickListener(this);
		tvWed.setOnClickListener(this);
		tvThu.setOnClickListener(this);
		tvFri.setOnClickListener(this);
		tvSat.setOnClickListener(this);
		
		Intent intent = getIntent();
		id = intent.getIntExtra("ID", -1);
		if(id < 0 ) {
			busstopNm = intent.getStringExtra("BUSSTOP_NM");
			busstopMId = intent.getStringExtra("BUSSTOP_NO");
			busstopId = intent.getStringExtra("BUSSTOP_ID");
			lat = intent.getDoubleExtra("LAT", -1);
			lon = intent.getDoubleExtra("LON", -1);
			
			tvBusstopNm.setText(busstopNm);
			tvBusstopNo.setText(String.valueOf(busstopMId));
			etName.setText(busstopNm);
			
			String stime, etime;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Calendar cal = Calendar.getInstance();
			// Preselects today by simulating a tap on its cell; onClick ignores day taps while the
			// quick checkbox is unchecked, so this only takes effect if the checkbox already
			// starts checked.
			switch(cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY: onClick(tvSun); break;
			case Calendar.MONDAY: onClick(tvMon); break;
			case Calendar.TUESDAY: onClick(tvTue); break;
			case Calendar.WEDNESDAY: onClick(tvWed); break;
			case Calendar.THURSDAY: onClick(tvThu); break;
			case Calendar.FRIDAY: onClick(tvFri); break;
			case Calendar.SATURDAY: onClick(tvSat); break;
			}
			// The default window is now minus and plus 30 minutes, e.g. 14:10 gives 13:40 to
			// 14:40. Near midnight that window would wrap, e.g. 23:50 would give 23:20 to 00:20,
			// where the start sorts after the end and fails the save check, so 23:30-23:59 is
			// pinned to 23:00-23:59 and 00:00-00:30 to 00:00-01:59.
			if(cal.get(Calendar.HOUR_OF_DAY) >= 23 && cal.get(Calendar.MINUTE) >= 30) {
				stime = "23:00";
				etime = "23:59";
			} else if(cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) <= 30) {
				stime = "00:00";
				etime = "01:59";
			} else {
				// The second add is 60 because the calendar has already been moved back 30
				// minutes.
				cal.add(Calendar.MINUTE, -30);
				stime = sdf.format(cal.getTime());
				cal.add(Calendar.MINUTE, 60);
				etime = sdf.format(cal.getTime());
			}
			tvStime.setText(stime);
			tvEtime.setText(etime);
			
		} else {
			// Edit mode takes all view and flag state from the stored row; busstopId, lat and lon
			// stay unset on this path.
			BookmarkVo bookmark = DatabaseHelper.selectBookmark(id);
			
			etName.setText(bookmark.name);
			tvBusstopNm.setText(bookmark.busstopNm);
			tvBusstopNo.setText(bookmark.busstopNo);
			cbQuick.setChecked(bookmark.isQuick);
			tvStime.setText(bookmark.stime);
			tvEtime.setText(bookmark.etime);
			isSun = bookmark.isSun;
			isMon = bookmark.isMon;
			isTue = bookmark.isTue;
			isWed = bookmark.isWed;
			isThu = bookmark.isThu;
			isFri = bookmark.isFri;
			isSat = bookmark.isSat;
			
			// 0xFF3D6DC6 marks a selected day (the same value as the action bar), and 0xFFAAAAAA
			// marks an unselected one.
			if(bookmark.isSun) tvSun.setBackgroundColor(0xFF3D6DC6);
			else tvSun.setBackgroundColor(0xFFAAAAAA);
			if(bookmark.isMon) tvMon.setBackgroundColor(0xFF3D6DC6);
			else tvMon.setBackgroundColor(0xFFAAAAAA);
			if(bookmark.isTue) tvTue.setBackgroundColor(0xFF3D6DC6);
			else tvTue.setBackgroundColor(0xFFAAAAAA);
			if(bookmark.isWed) tvWed.setBackgroundColor(0xFF3D6DC6);
			else tvWed.setBackgroundColor(0xFFAAAAAA);
			if(bookmark.isThu) tvThu.setBackgroundColor(0xFF3D6DC6);
			else tvThu.setBackgroundColor(0xFFAAAAAA);
			if(bookmark.isFri) tvFri.setBackgroundColor(0xFF3D6DC6);
			else tvFri.setBackgroundColor(0xFFAAAAAA);
			if(bookmark.isSat) tvSat.setBackgroundColor(0xFF3D6DC6);
			else tvSat.setBackgroundColor(0xFFAAAAAA);
		}
		
		// ad setting
		ADHelper.settingAd(this);
	}

	//******************************************************************************
	// Menu
	//******************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_create_modify_bookmark, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to the superclass call at the end, so the return value is
		// whatever it gives; the dialogs act later, from their button callbacks.
		switch(item.getItemId()) {
		
		//----------------------------------------------------------------------------
		// Home(Back)
		//----------------------------------------------------------------------------
		case android.R.id.home:
			onBackPressed();
			break;
			
		//----------------------------------------------------------------------------
		// Save
		//----------------------------------------------------------------------------
		case R.id.menu_save:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("저장하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String name = etName.getText().toString();
					final String busNm = tvBusstopNm.getText().toString();
					final String busMId = tvBusstopNo.getText().toString();
					final String busId = String.valueOf(busstopId);
					final boolean isQuick = cbQuick.isChecked();
					// Times are compared as text, which matches clock order only for zero-padded
					// HH:mm as produced by onCreate's formatter and onTimeSet, e.g. "09:05" sorts
					// before "10:00"; equal times pass.
					final String stime = tvStime.getText().toString();
					final String etime = tvEtime.getText().toString();
					// start time must not be after end time
					if( stime.compareTo(etime) > 0 ) {
						Toast.makeText(getApplicationContext(), "퀵도착정보 표시 시간을 정확하게 입력하세요.", Toast.LENGTH_LONG).show();
						return;
					}
					
					// The id sign picks insert or update; only the insert call takes the stop id
					// and coordinates.
					if(id < 0) {
						DatabaseHelper.insertBookmark(name, busNm, busMId, isQuick, stime, etime, isSun, isMon, isTue, isWed, isThu, isFri, isSat, busId, lat, lon);
					} else {
						DatabaseHelper.updateBookmark(id, name, busNm, busMId, isQuick, stime, etime, isSun, isMon, isTue, isWed, isThu, isFri, isSat);
					}
					Toast.makeText(getApplicationContext(), "즐겨찾기 [" +name + "]가 저장되었습니다.", Toast.LENGTH_LONG).show();
					// Set before onBackPressed so the activity closes without showing the cancel
					// dialog.
					isBackPressed = true;
					onBackPressed();
				}
			});
			builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
			
		//----------------------------------------------------------------------------
		// Delete
		//----------------------------------------------------------------------------
		case R.id.menu_delete:
			AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
			builderDelete.setMessage("삭제하시겠습니까?");
			builderDelete.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = etName.getText().toString();
					// Deletes by the id read in onCreate; the flag set afterwards again skips the
					// cancel prompt.
					DatabaseHelper.deleteBookmark(id);
					
					Toast.makeText(getApplicationContext(), "즐겨찾기 [" + name + "]가 삭제되었습니다.", Toast.LENGTH_LONG).show();
					isBackPressed = true;
					onBackPressed();
				}
			});
			builderDelete.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builderDelete.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	//******************************************************************************
	// Key Event
	//******************************************************************************
	@Override
	public void onBackPressed() {
		// Without the flag a confirmation dialog is shown; its Yes button sets the flag and calls
		// this method again, which then takes this branch and lets the superclass finish.
		if(isBackPressed) {
			super.onBackPressed();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("취소하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isBackPressed = true;
					onBackPressed();
				}
			});
			builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		}
	}
	
	//******************************************************************************
	// Event
	//******************************************************************************
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Ignores a picker result when no time field was recorded as its source.
		if(selTimeView == null) return;
		
		// Pads hour and minute to two digits, e.g. 9 and 5 become "09:05", keeping the text in the
		// form the save check compares and onClick splits.
		DecimalFormat df = new DecimalFormat("00");
		String stime = df.format(hourOfDay) + ":" + df.format(minute);
		
		if(selTimeView.equals(tvStime)) {
			tvStime.setText(stime);
		} else if(selTimeView.equals(tvEtime)) {
			tvEtime.setText(stime);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Time fields and day cells are all inert while the quick checkbox is unchecked.
		if(v.equals(tvStime)) {
			if(!cbQuick.isChecked()) return;
			
			selTimeView = tvStime;
			// Expects the current text to hold a colon between hour and minute; the last argument
			// false opens the picker in 12-hour mode, while onTimeSet still receives a 24-hour
			// value.
			String[] stime = tvStime.getText().toString().split(":");
			TimePickerDialog dialog = new TimePickerDialog(this, this, Integer.parseInt(stime[0]), Integer.parseInt(stime[1]), false);
			dialog.show();
			
		} else if(v.equals(tvEtime)) {
			if(!cbQuick.isChecked()) return;
			
			selTimeView = tvEtime;
			String[] etime = tvEtime.getText().toString().split(":");
			TimePickerDialog dialog = new TimePickerDialog(this, this, Integer.parseInt(etime[0]), Integer.parseInt(etime[1]), false);
			dialog.show();
			
		} else if(v.equals(tvSun)) {
			if(!cbQuick.isChecked()) return;
			// Flips the day and repaints its cell in the same step, keeping flag and colour
			// matched.
			isSun = isSun ? false : true;
			if(isSun) tvSun.setBackgroundColor(0xFF3D6DC6);
			else tvSun.setBackgroundColor(0xFFAAAAAA);
			
		} else if(v.equals(tvMon)) {
			if(!cbQuick.isChecked()) return;
			isMon = isMon ? false : true;
			if(isMon) tvMon.setBackgroundColor(0xFF3D6DC6);
			else tvMon.setBackgroundColor(0xFFAAAAAA);
			
		} else if(v.equals(tvTue)) {
			if(!cbQuick.isChecked()) return;
			isTue = isTue ? false : true;
			if(isTue) tvTue.setBackgroundColor(0xFF3D6DC6);
			else tvTue.setBackgroundColor(0xFFAAAAAA);
			
		} else if(v.equals(tvWed)) {
			if(!cbQuick.isChecked()) return;
			isWed = isWed ? false : true;
			if(isWed) tvWed.setBackgroundColor(0xFF3D6DC6);
			else tvWed.setBackgroundColor(0xFFAAAAAA);
			
		} else if(v.equals(tvThu)) {
			if(!cbQuick.isChecked()) return;
			isThu = isThu ? false : true;
			if(isThu) tvThu.setBackgroundColor(0xFF3D6DC6);
			else tvThu.setBackgroundColor(0xFFAAAAAA);
			
		} else if(v.equals(tvFri)) {
			if(!cbQuick.isChecked()) return;
			isFri = isFri ? false : true;
			if(isFri) tvFri.setBackgroundColor(0xFF3D6DC6);
			else tvFri.setBackgroundColor(0xFFAAAAAA);
			
		} else if(v.equals(tvSat)) {
			if(!cbQuick.isChecked()) return;
			isSat = isSat ? false : true;
			if(isSat) tvSat.setBackgroundColor(0xFF3D6DC6);
			else tvSat.setBackgroundColor(0xFFAAAAAA);
			
		}
	}
}
