/*
 * Handles a tap on a ChaodaiFragment row. It highlights the row, stores the chosen name twice,
 * then opens CategoryDetailActivity with a Condition. One copy is a Condition for the detail
 * screen and ConditionStore. The other is a ClassifiedCondition, which the fragment reads back in
 * onViewCreated to highlight the same entry later.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.bean.Condition;
import com.kk.poem.dao.ChaodaiEntry.ChaodaiItem;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.ConditionStore;

class ChaodaiItemClickListener implements AdapterView.OnItemClickListener {

    final ChaodaiFragment fragment;

    ChaodaiItemClickListener(ChaodaiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves through the fragment's adapter, so this is the ChaodaiItem
        // shown in that row.
        ChaodaiItem entry = (ChaodaiItem) parent.getItemAtPosition(position);
        if (entry != null) {
            fragment.adapter.setSelectedPosition(position);
            fragment.adapter.notifyDataSetChanged();

            // A fresh Condition with only the chaodai field set is both saved and passed to the
            // next screen.
            Condition condition = new Condition();
            condition.mChaodai = entry.name;
            ConditionStore.saveCondition(fragment.getActivity(), condition);

            ClassifiedCondition ctmp = new ClassifiedCondition();
            ctmp.mChaodai = entry.name;
            ClassifiedConditionStore.saveClassifiedCondition(fragment.getActivity(), ctmp);

            Intent intent = new Intent(fragment.getActivity(), CategoryDetailActivity.class);
            Bundle bundle = new Bundle();
            // CategoryDetailActivity reads the condition from the extras under the key
            // "condition".
            bundle.putParcelable("condition", condition);
            intent.putExtras(bundle);
            fragment.getActivity().startActivity(intent);
            // Must follow startActivity so that the slide animation applies to this transition.
            fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
