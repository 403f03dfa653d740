/*
 * Handles a tap on a category row: it highlights the row in the fragment's adapter, saves the
 * category text in two stores and opens CategoryDetailActivity with it.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.bean.Condition;
import com.kk.poem.dao.CategoryTable.CategoryItem;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.ConditionStore;

class ClassifiedChaodaiItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Kept so the listener can reach the fragment's adapter and its activity.
     */
    final ClassifiedChaodaiFragment fragment;
    ClassifiedChaodaiItemClickListener(ClassifiedChaodaiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A null item is skipped, so nothing is saved or started.
        CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);
        if (item != null) {
            fragment.adapter.setSelectedIndex(position);
            fragment.adapter.notifyDataSetChanged();

            // Only mFenlei is set, so this Condition carries the category alone; it is both stored
            // by ConditionStore and sent as the condition extra.
            Condition condition = new Condition();
            condition.mFenlei = item.text;
            ConditionStore.saveCondition(this.fragment.getActivity(), condition);

            // Saved separately because the fragment reads this store in onViewCreated to restore
            // the highlight when it is shown again.
            ClassifiedCondition classifiedCondition = new ClassifiedCondition();
            classifiedCondition.mFenlei = item.text;
            ClassifiedConditionStore.saveClassifiedCondition(this.fragment.getActivity(), classifiedCondition);

            Intent categoryIntent = new Intent(this.fragment.getActivity(), CategoryDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("condition", condition);
            categoryIntent.putExtras(bundle);
            this.fragment.getActivity().startActivity(categoryIntent);
            // Called right after startActivity so the slide animation applies to that transition.
            this.fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
