/*
 * Makes the inherited machine type data sortable by comparing the pinyin initial of each item's
 * type.
 */
package com.rendalin.lingtong.ui.entity;

import com.torneto.service.service.data.GetMachineTypeData;
import com.rendalin.lingtong.ui.util.DigitUtil;

public class GetMachineTypeModel extends GetMachineTypeData implements Comparable {

    @Override
    public int compareTo(Object another) {
        int flag = 0;
        // This cast throws ClassCastException when the other object is not a GetMachineTypeModel.
        GetMachineTypeModel mAreaModel = (GetMachineTypeModel) another;
        if (mAreaModel.getType() != null) {
            flag = DigitUtil.getPinYinFirst(getType()).compareTo(DigitUtil.getPinYinFirst(mAreaModel.getType()));
        }
        return flag;
    }


}
