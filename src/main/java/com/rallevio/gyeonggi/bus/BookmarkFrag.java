/*
 * Shows the saved bus-stop bookmarks from DatabaseHelper in a list and lets the user open, edit or
 * delete each one. onCreateView inflates the layout, wires the row handlers and fills the list
 * through loadBookmark. setUserVisibleHint and the delete dialog refill the list by building a
 * fresh BookmarkAdapter over a new query result. Tapping a row starts BusStopAct with the stop's
 * name, number, id and coordinates, and a row's edit icon starts CreateModifyBookmarkAct with the
 * bookmark id. Each row shows or hides its time window and weekday labels from the bookmark's
 * quick-lookup flag.
 */
package com.rallevio.gyeonggi.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rallevio.gyeonggi.bus.bean.BookmarkVo;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;

import java.util.ArrayList;

/**
 * 즐겨찾기 정류장 목록 화면
 * 
 */
public class BookmarkFrag extends Fragment {
	
	/**
	 * Assigned in onCreateView and null until then, which setUserVisibleHint checks before using
	 * it.
	 */
	ListView lvBookmark;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.frag_bookmark, container, false);

		DatabaseHelper.selectBookmarkAll();
		
		lvBookmark = view.findViewById(R.id.lv_bookmark);
		
		lvBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
				// The row is read from the current adapter's own list, so the position matches
				// whatever list the latest reload built.
				BookmarkVo vo = ((BookmarkAdapter)lvBookmark.getAdapter()).items.get(position);
				
				Intent intent = new Intent(getActivity(), BusStopAct.class);
		        intent.putExtra("BUSSTOP_NM", vo.busstopNm);
		        intent.putExtra("BUSSTOP_NO", vo.busstopNo);
		        intent.putExtra("BUSSTOP_ID", vo.busstopId);
		        intent.putExtra("LAT", vo.lat);
		        intent.putExtra("LON", vo.lon);
		        getActivity().setResult(Activity.RESULT_OK, intent);
		        getActivity().startActivity(intent);
			}
		});
		
		lvBookmark.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView parent, View itemView, int position, long id) {
				// Returning true marks the long press as handled, so the list does not also
				// deliver a click for it and nothing else happens.
				return true;
			}
		});
		
		// lvBookmark must be assigned before this call, because loadBookmark sets its adapter
		// directly.
		loadBookmark();
		
		return view;
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has run, while lvBookmark is still null, so the
        // reload is skipped then and onCreateView fills the list itself.
        if(isVisibleToUser && lvBookmark != null) {
        	// 화면이 보일 때 리스트를 강제로 다시 셋팅
        	ArrayList<BookmarkVo> items = DatabaseHelper.selectBookmarkAll();
        	lvBookmark.setAdapter(new BookmarkAdapter(getActivity(), R.id.tv_name, items));
        }
    }
	
	/**
	 * @desc 즐겨찾기 정류장 리스트를 호출하는 메소드
	 */
	public void loadBookmark() {
		// Each call queries the database again and swaps in a new adapter, so the list is rebuilt
		// rather than updated in place.
		ArrayList<BookmarkVo> items = DatabaseHelper.selectBookmarkAll();
		lvBookmark.setAdapter(new BookmarkAdapter(getActivity(), R.id.tv_name, items));
	}
	
	/**
	 * @desc 즐겨찾기 정류장 리스트 어댑터
	 */
	private class BookmarkAdapter extends ArrayAdapter<BookmarkVo> {
	    /**
	     * Kept so getView and the fragment's row click handler index the same list the adapter was
	     * built on.
	     */
	    private ArrayList<BookmarkVo> items;

	    public BookmarkAdapter(Context context, int textViewResourceId, ArrayList<BookmarkVo> items) {
	            // R.id.tv_name is passed as the text view id, but getView is overridden and
	            // inflates its own row layout.
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        // A recycled row is reused as it is, so every text, color, visibility and listener
	        // below is set again on each call; leaving any out would show values from an earlier
	        // bookmark.
	        if (view == null) {
	            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.list_item_bookmark, null);
	        }

	        final BookmarkVo vo = items.get(position);
	        
	        ImageView ivEdit = view.findViewById(R.id.iv_edit);
	        // The listener is replaced on every bind, so the captured vo is the bookmark now shown
	        // in this row.
	        ivEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CreateModifyBookmarkAct.class);
					intent.putExtra("ID", vo.id);
					getActivity().setResult(Activity.RESULT_OK, intent);
			        getActivity().startActivity(intent);
				}
			});
	        
	        ImageView ivDelete = view.findViewById(R.id.iv_delete);
	        ivDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder msgBox = new AlertDialog.Builder(getActivity());
					msgBox.setMessage("삭제하시겠습니까?");
					msgBox.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Deletes by id and then rebuilds the whole list so the row
							// disappears; the toast uses the name captured from the row before the
							// delete.
							DatabaseHelper.deleteBookmark(vo.id);
							loadBookmark();
							Toast.makeText(getActivity(), "즐겨찾기 [" + vo.name + "]가 삭제되었습니다.", Toast.LENGTH_LONG).show();
						}
					});
					msgBox.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancelling closes the dialog without touching the database.
							dialog.cancel();	
						}
					});
					msgBox.show();
				}
			});
	        
	        // 즐겨찾기 이름
	        TextView tvName = view.findViewById(R.id.tv_name);
	        // 정류장 이름
	        TextView tvBusstopNm = view.findViewById(R.id.tv_busstop_nm);
	        // 정류장 번호
	        TextView tvBusstopNo = view.findViewById(R.id.tv_busstop_no);
	        // 즉시조회 여부
	        CheckBox cbQuick = view.findViewById(R.id.cb_quick);
	        // 시작시간
	        TextView tvStime = view.findViewById(R.id.tv_stime);
	        // 끝시간
	        TextView tvEtime = view.findViewById(R.id.tv_etime);
	        // ~
	        TextView tvTime = view.findViewById(R.id.tv_time);
	        // 일
	        TextView tvSun = view.findViewById(R.id.tv_sun);
	        // 월
	        TextView tvMon = view.findViewById(R.id.tv_mon);
	        // 화
	        TextView tvTue = view.findViewById(R.id.tv_tue);
	        // 수
	        TextView tvWed = view.findViewById(R.id.tv_wed);
	        // 목
	        TextView tvThu = view.findViewById(R.id.tv_thu);
	        // 금
	        TextView tvFri = view.findViewById(R.id.tv_fri);
	        // 토
	        TextView tvSat = view.findViewById(R.id.tv_sat);
	        
	        tvName.setText(vo.name);	// 즐겨찾기 이름
	        tvBusstopNm.setText(vo.busstopNm);	// 정류장 이름
	        tvBusstopNo.setText(vo.busstopNo);	// 정류장 번호
	        
	        // The check box only mirrors the stored flag and cannot be toggled from the list.
	        cbQuick.setClickable(false);	// 클릭 불가능하게 설정
	        cbQuick.setChecked(vo.isQuick);	// 즉시조회 여부
	        tvStime.setText(vo.stime);	// 시작시간
	        tvEtime.setText(vo.etime);	// 끝시간
	        
	        // Each weekday label gets one background color when its flag is set and another when
	        // it is clear; for a bookmark set only for Monday, tvMon gets the first color and the
	        // other six labels get the second.
	        if (vo.isSun) {
	        	tvSun.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvSun.setBackgroundColor(0xFFAAAAAA);
			}
	        
	        if (vo.isMon) {
	        	tvMon.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvMon.setBackgroundColor(0xFFAAAAAA);
			}
	        
	        if (vo.isTue) {
	        	tvTue.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvTue.setBackgroundColor(0xFFAAAAAA);
			}

	        if (vo.isWed) {
	        	tvWed.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvWed.setBackgroundColor(0xFFAAAAAA);
			}

	        if (vo.isThu) {
	        	tvThu.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvThu.setBackgroundColor(0xFFAAAAAA);
			}

	        if (vo.isFri) {
	        	tvFri.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvFri.setBackgroundColor(0xFFAAAAAA);
			}

	        if (vo.isSat) {
	        	tvSat.setBackgroundColor(0xFF3D6DC6);
			} else {
				tvSat.setBackgroundColor(0xFFAAAAAA);
			}

	        // 즉시조회 선택 상태
	        if (cbQuick.isChecked()) {
	        	cbQuick.setVisibility(View.GONE);
	        	tvStime.setVisibility(View.VISIBLE);
	        	tvEtime.setVisibility(View.VISIBLE);
	        	tvTime.setVisibility(View.VISIBLE);
	        	tvSun.setVisibility(View.VISIBLE);
	        	tvMon.setVisibility(View.VISIBLE);
	        	tvTue.setVisibility(View.VISIBLE);
	        	tvWed.setVisibility(View.VISIBLE);
	        	tvThu.setVisibility(View.VISIBLE);
	        	tvFri.setVisibility(View.VISIBLE);
	        	tvSat.setVisibility(View.VISIBLE);
	        } else {
	        	cbQuick.setVisibility(View.GONE);
	        	tvStime.setVisibility(View.GONE);
	        	tvEtime.setVisibility(View.GONE);
	        	tvTime.setVisibility(View.GONE);
	        	tvSun.setVisibility(View.GONE);
	        	tvMon.setVisibility(View.GONE);
	        	tvTue.setVisibility(View.GONE);
	        	tvWed.setVisibility(View.GONE);
	        	tvThu.setVisibility(View.GONE);
	        	tvFri.setVisibility(View.GONE);
	        	tvSat.setVisibility(View.GONE);
	        }
	        
	        return view;
	    }
	}
}
