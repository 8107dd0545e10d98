/*
 * Full-screen dialog that lists the programs of one series in a grid and starts playback from the
 * tapped one. The series arrives through the newInstance arguments. onCreateView loads the series'
 * programs from the BookSeriesHistory table, and a message sent 500 ms after onActivityCreated
 * builds the grid adapter and sets the title. A tap checks the network, the position bounds and,
 * on Android M and later, the storage permission. It then opens BookPlayActivity with the programs
 * from the tapped one onward, and the activity's result scrolls the grid to the program played
 * last.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.activity.BookPlayActivity;
import com.belmenex.bookchildrensapp.adapter.ProgramGridAdapter;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionCallback;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.permisssion.RationaleCallback;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.widget.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 节目集的节目列表对话框
 */
public class ProgramListDialog extends DialogFragment implements AdapterView.OnItemClickListener
{

	public static final String TAG = ProgramListDialog.class.getSimpleName();  //log打印TAG

	private SafeHandler handler = null;          //安全Handler
	private View rootView = null;          //根布局
	private TextView titleText = null;          //标题控件
	private GridView gridView = null;          //网格列表控件
	private RelativeLayout albumHighLayout = null;        //标签控件
	private ProgramGridAdapter adapter = null;        //节目集和节目列表的网格Adapter
	private List<ProgramInfoData> programs = null;          //数据列表
	private Context context = null;          //上下文对象
	private ToastManager toast = null;          //提示控件
	private ProgramTable historyStore = null;          //节目数据库管理
	private ProgramInfoData seriesData = null;
	/**
	 * Handles message code 666, posted in onActivityCreated, by building the adapter from programs
	 * and gridView, both set up in onCreateView. Any message that arrives while handler is null is
	 * consumed with no effect.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback()
	{
		@Override
		public final boolean handleMessage(Message msg)
		{
			if (handler == null)
			{
				return true;
			}
			switch (msg.what)
			{
				case 666:
					adapter = new ProgramGridAdapter(context, programs, gridView);
					gridView.setAdapter(adapter);
					if (seriesData != null)
						titleText.setText(seriesData.getCompilationName());
					break;
			}
			return true;
		}
	};

	/**
	 * The series is stored under "series_intent_data", and onCreate reads it back, so instances
	 * must be created here for getArguments to be non-null.
	 */
	public static ProgramListDialog newInstance(ProgramInfoData seriesdata)
	{
		ProgramListDialog f = new ProgramListDialog();
		Bundle args = new Bundle();
		args.putSerializable("series_intent_data", seriesdata);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		seriesData = (ProgramInfoData) bundle.getSerializable("series_intent_data");  //获取上个界面传递过来的数据
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Frame);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.compilation_fragment_dialog, null);

		titleText = (TextView) rootView.findViewById(R.id.title_text);
		gridView = (GridView) rootView.findViewById(R.id.book_program_gridview);
		albumHighLayout = (RelativeLayout) rootView.findViewById(R.id.album_high_relative);
		// The label layout inside the inflated layout is always hidden in this dialog.
		albumHighLayout.setVisibility(View.GONE);
		gridView.setOnItemClickListener(this);
		context = getActivity();
		handler = new SafeHandler(handlerCallback);
		toast = ToastManager.getInstance(context);
		historyStore = new ProgramTable(context, "BookSeriesHistory");
		programs = new ArrayList<ProgramInfoData>();
		// Without series data the list stays empty and the grid shows nothing. Otherwise the list
		// is replaced by the stored programs for that compilation id.
		if (seriesData != null)
			programs = historyStore.loadByCompilation(seriesData.getCompilationId());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The adapter is built 500 ms later through the handler, not here.
		handler.sendEmptyMessageDelayed(666, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// Taps made while offline are rejected with a toast before any permission request.
		if (!NetworkUtils.isNetworkConnected(getActivity()))
		{
			toast.showResource(R.string.network_invalid);
			return;
		}

		// Ignores a position past the end of the loaded list.
		if (programs == null || programs.size() <= position)
		{
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PermissionRequest request = PermissionRequest.create(getActivity());

			//权限说明对话框，取消时按拒绝处理
			request.rationaleCallback = new RationaleCallback()
			{
				@Override
				public final void onRationale(final PermissionActivity activity)
				{
					PermissionDialog permissionDialog = new PermissionDialog(activity);
					permissionDialog.moveFocus(PermissionDialog.FocusTarget.FOCUS_SETTING);
					permissionDialog.show();
					permissionDialog.cancelListener = new PermissionDialog.CancelListener()
					{
						@Override
						public final void onCancel()
						{
							activity.notifyDenied();
						}
					};
				}
			};

			// Playback starts only once WRITE_EXTERNAL_STORAGE is granted. Below Android M,
			// permissions are granted at install, so the else branch starts playback directly.
			request.addPermissions("android.permission.WRITE_EXTERNAL_STORAGE").start(new PermissionCallback()
			{
				@Override
				public final void onGranted()
				{
					startPlayFrom(position);
				}

				@Override
				public final void onDenied()
				{
					ToastManager.getInstance(getActivity()).showResource(R.string.permission_title_permission_failed);
				}
			});
		}
		else
		{
			startPlayFrom(position);
		}
	}

	private void startPlayFrom(int position)
	{
		// Checked again because this method also runs later, from the permission callback.
		if (programs == null || programs.size() <= position)
		{
			return;
		}

		// The playlist is the tail of programs starting at the tapped item. With 5 programs and
		// position 2, it holds items 2, 3 and 4, so startPlayPosition 0 means the tapped item
		// plays first.
		List<ProgramInfoData> playList = new ArrayList<ProgramInfoData>();
		for (int i = position; i < programs.size(); i++)
		{
			playList.add(programs.get(i));
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), BookPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("programInfoData", (Serializable) playList);
		bundle.putSerializable("seriesprogramInfoData", seriesData);
		bundle.putInt("startPlayPosition", 0);
		intent.putExtras(bundle);
		// Request code 2 is matched again in onActivityResult.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 with result code 3 is handled. The returned "currentProgremId" (0 if
		// absent) is looked up in programs, keeping the last matching index or 0 when none
		// matches, and the grid is scrolled to that index.
		if (requestCode == 2 && resultCode == 3)
		{
			if (gridView != null && programs != null && programs.size() > 0)
			{
				int playProgramid = data.getIntExtra("currentProgremId", 0);
				int selectPosition = 0;
				for (int i = 0; i < programs.size(); i++)
				{
					if (playProgramid == programs.get(i).getProgramId())
						selectPosition = i;
				}
				gridView.setSelection(selectPosition);
			}
		}
	}
}
