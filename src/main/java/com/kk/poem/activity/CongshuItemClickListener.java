/*
 * Handles taps on CongshuFragment rows. It highlights the tapped row, saves the congshu name as
 * both a Condition and a ClassifiedCondition, and starts CategoryDetailActivity with the
 * Condition. The ClassifiedCondition is what CongshuFragment reloads in onViewCreated, so the same
 * entry is highlighted when the list is shown again.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.bean.Condition;
import com.kk.poem.dao.CongshuRepository.CongshuEntry;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.ConditionStore;

class CongshuItemClickListener implements AdapterView.OnItemClickListener {

    final CongshuFragment fragment;

    CongshuItemClickListener(CongshuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the fragment's adapter, so the cast matches what getItem
        // returns.
        CongshuEntry entry = (CongshuEntry) parent.getItemAtPosition(position);
        if (entry != null) {
            // The highlight is set before leaving, so the row already shows as selected when the
            // user returns.
            fragment.adapter.setSelectedPosition(position);
            fragment.adapter.notifyDataSetChanged();

            // Only the congshu field is filled in, in a new object.
            Condition condition = new Condition();
            condition.mCongshu = entry.name;
            ConditionStore.saveCondition(fragment.getActivity(), condition);

            ClassifiedCondition ctmp = new ClassifiedCondition();
            ctmp.mCongshu = entry.name;
            ClassifiedConditionStore.saveClassifiedCondition(fragment.getActivity(), ctmp);

            Intent intent = new Intent(fragment.getActivity(), CategoryDetailActivity.class);
            Bundle bundle = new Bundle();
            // Passed as a Parcelable under "condition" for CategoryDetailActivity.
            bundle.putParcelable("condition", condition);
            intent.putExtras(bundle);
            fragment.getActivity().startActivity(intent);
            // Called after startActivity so that the slide-in animation applies to this launch.
            fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
