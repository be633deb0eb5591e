/*
 * Builds the fragment root from getContentView, which may return a layout resource id or a ready
 * View. An id is inflated without attaching it to container. Any other value gives a null root,
 * and initViews is then skipped. A fresh WebLayoutHolder is created before getContentView runs, so
 * subclasses can use webHolder there, and onDestroyView drops it.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenia.gup.payment.ui.web.WebLayoutHolder;

public abstract class BaseFragment extends Fragment {
    protected WebLayoutHolder webHolder;

    public abstract Object getContentView();

    public abstract void initViews(@Nullable Bundle savedInstanceState, View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webHolder = new WebLayoutHolder(getContext());
        View root = null;
        Object contentView = getContentView();
        if (contentView instanceof Integer) {
            root = inflater.inflate((Integer) contentView, container, false);
        } else if (contentView instanceof View) {
            root = (View) contentView;
        }
        if (root != null) {
            initViews(savedInstanceState, root);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        if (webHolder != null) {
            webHolder = null;
        }
        super.onDestroyView();
    }
}
