/*
 * Handles a tap on an author row: it highlights the row, saves the author name both as a Condition
 * and as a ClassifiedCondition, and opens CategoryDetailActivity with the Condition.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.bean.Condition;
import com.kk.poem.author.AuthorQuery.Author;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.ConditionStore;

class ClassifiedZuozheItemClickListener implements AdapterView.OnItemClickListener {
    final ClassifiedZuozheFragment fragment;
    ClassifiedZuozheItemClickListener(ClassifiedZuozheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A null item is skipped, so nothing is saved or started.
        Author item = (Author) parent.getItemAtPosition(position);
        if (item != null) {
            fragment.adapter.setSelectedIndex(position);
            fragment.adapter.notifyDataSetChanged();

            // Only mZuozhe is set, so the detail screen receives the author alone as the condition
            // extra.
            Condition condition = new Condition();
            condition.mZuozhe = item.name;
            ConditionStore.saveCondition(this.fragment.getActivity(), condition);

            // This store is what the fragment reads in onViewCreated to highlight the author
            // again.
            ClassifiedCondition classifiedCondition = new ClassifiedCondition();
            classifiedCondition.mZuozhe = item.name;
            ClassifiedConditionStore.saveClassifiedCondition(this.fragment.getActivity(), classifiedCondition);

            Intent categoryIntent = new Intent(this.fragment.getActivity(), CategoryDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("condition", condition);
            categoryIntent.putExtras(bundle);
            fragment.getActivity().startActivity(categoryIntent);
            // Called right after startActivity so the slide animation applies to that transition.
            fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
