/*
 * Base fragment that supplies its own empty FrameLayout as the view. Subclasses fill it through
 * addView from their hooks, which run in the fixed order findViewId, initView, initData,
 * setListener once the activity is created.
 */
package cn.com.quanefen.tomato.ui.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 碎片基类：根布局由本类创建，子类用addView放入内容，钩子在onActivityCreated中依次调用
 */
public abstract class BaseFragment extends Fragment {

	private FrameLayout rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// addView needs this root, so it works only after onCreateView has run.
		rootView = new FrameLayout(getActivity());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hooks run after the host activity exists, so getActivity can be used inside them.
		findViewId();
		initView();
		initData();
		setListener();
	}

	protected abstract void findViewId();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();

	protected void addView(View view) {
		rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
