package com.galrebex.accounting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupCategory;

/**
 * The category manager opened from the main menu, search and reports. It is the same screen as
 * Act_Categories_Tablet, which already handles both phones and tablets and the search highlight
 * extras (__Key_CategoryID, __Key_SubCategoryID, __Key_Category_Type).
 * Started for a result (the reports' category filter), a tapped category or subcategory is
 * returned as "Category", "SubCategory" (-1 for a category row) and "CategoryName" instead of
 * opening the edit menu; the arrow still expands a category.
 */
public class Act_Categories extends Act_Categories_Tablet {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getCallingActivity() == null)
            return;
        Picker picker = new Picker();
        for (int id : new int[]{R.id.lstExpandCategoryExpense, R.id.lstExpandCategoryIncome}) {
            ExpandableListView list = (ExpandableListView) findViewById(id);
            list.setOnGroupClickListener(picker);
            list.setOnChildClickListener(picker);
        }
    }

    private class Picker implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
            GroupCategory category = (GroupCategory) parent.getExpandableListAdapter().getGroup(group);
            return pick(category.getId(), -1, category.getName());
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
            ExpandableListAdapter adapter = parent.getExpandableListAdapter();
            Category sub = (Category) adapter.getChild(group, child);
            return pick(((GroupCategory) adapter.getGroup(group)).getId(), sub.getId(), sub.getName());
        }

        private boolean pick(long category, long subCategory, String name) {
            setResult(RESULT_OK, new Intent().putExtra("Category", category)
                    .putExtra("SubCategory", subCategory).putExtra("CategoryName", name));
            finish();
            return true;
        }
    }
}
