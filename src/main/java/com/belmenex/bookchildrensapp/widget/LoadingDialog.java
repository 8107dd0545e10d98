/*
 * A dialog with no title and a transparent background that displays the load_fragment_dialog
 * layout while data loads; callers show and dismiss it with the usual DialogFragment calls.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belmenex.bookchildrensapp.R;

/**
 * 数据加载对话框
 */
public final class LoadingDialog extends DialogFragment
{
	private View loadingView = null;    //数据加载对话框

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadingView = inflater.inflate(R.layout.load_fragment_dialog, null);
		return loadingView;
	}

	@Override
	public final void show(FragmentManager manager, String tag)
	{
		try
		{
			// Removes any earlier record of this instance before showing it again. Any exception
			// is printed and the dialog stays hidden.
			manager.beginTransaction().remove(this).commit();
			super.show(manager, tag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}
}
