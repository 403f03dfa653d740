/*
 * Orders section labels so the primary-school label sorts first, then the junior-high label, then
 * all other labels in plain String order; labels match only as exact strings, including their line
 * break.
 */
package com.kk.poem.view;

import java.util.Comparator;

class SchoolLevelComparator implements Comparator {

     final LetterListView letterListView;

     SchoolLevelComparator(LetterListView outer) {
          letterListView = outer;
     }

     public int compareSection(String lhs, String rhs) {
          // 小学排在最前，其次是初中，其余按字符串顺序
          String s1 = lhs;
          String s2 = rhs;
          // Example: ("初\n中", "高\n中") fails both primary-school checks, matches junior high on s1
          // and returns -1; two other labels fall through to compareTo.
          if (!s1.equals("小\n学")) {
               if (!s2.equals("小\n学")) {
                    if (!s1.equals("初\n中")) {
                         if (!s2.equals("初\n中")) {
                              return s1.compareTo(s2);
                         } else {
                              return 1;
                         }
                    } else {
                         return -1;
                    }
               } else {
                    return 1;
               }
          } else {
               return -1;
          }
     }

     @Override
     public int compare(Object lhs, Object rhs) {
          return compareSection((String) lhs, (String) rhs);
     }
}
