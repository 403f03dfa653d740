/*
 * Handles taps on KebenFragment rows. It highlights the row, saves the keben name as a new
 * Condition and a new ClassifiedCondition, and opens CategoryDetailActivity with the Condition
 * under "condition". The saved ClassifiedCondition is what KebenFragment reads in onViewCreated,
 * so the same entry is highlighted on the next visit.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.bean.Condition;
import com.kk.poem.dao.HistoryRepository.HistoryItem;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.ConditionStore;

class KebenItemClickListener implements AdapterView.OnItemClickListener {

    final KebenFragment fragment;

    KebenItemClickListener(KebenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter behind the list returns HistoryItem objects, so this cast matches getItem.
        HistoryItem entry = (HistoryItem) parent.getItemAtPosition(position);
        if (entry != null) {
            // Marked before navigating so that the row is already highlighted on return.
            fragment.adapter.setSelectedPosition(position);
            fragment.adapter.notifyDataSetChanged();

            Condition condition = new Condition();
            // The item's name is stored, not its reformatted content, which is the same field
            // KebenFragment matches on.
            condition.mKeben = entry.name;
            ConditionStore.saveCondition(fragment.getActivity(), condition);

            ClassifiedCondition ctmp = new ClassifiedCondition();
            ctmp.mKeben = entry.name;
            ClassifiedConditionStore.saveClassifiedCondition(fragment.getActivity(), ctmp);

            Intent intent = new Intent(fragment.getActivity(), CategoryDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("condition", condition);
            intent.putExtras(bundle);
            fragment.getActivity().startActivity(intent);
            // Runs after startActivity so that this launch uses the slide animation.
            fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

}
