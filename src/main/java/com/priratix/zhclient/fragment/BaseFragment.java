/*
 * Base fragment that builds its view through subclass hooks: onCreateView stores the view returned
 * by bindXml in rootView, then calls initView, initEvent and initData in that order. $ looks views
 * up in rootView, so it works only after bindXml has returned, and tips shows a short toast.
 */
package com.priratix.zhclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calsavan.baselibs.widgets.TBaseFragment;

public abstract class BaseFragment extends TBaseFragment {

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = bindXml(inflater, container, savedInstanceState);
        initView();
        initEvent();
        initData();
        return rootView;
    }

    protected abstract View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();


    public void tips() {
        tips(null);
    }

    /**
     * A null message is replaced by the default notice text before the toast is shown.
     */
    public void tips(String msg) {
        if (msg == null || msg.length() < 0) {
            msg = "功能尚未开发,敬请期待";
        }

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The cast is unchecked: the type comes from the assignment target, and a mismatch with the
     * found view throws ClassCastException there.
     */
    public <T> T $(int id) {
        return (T) rootView.findViewById(id);
    }
}
