package com.zoho.survey.util.custom;

import com.zoho.survey.util.common.LoggerUtil;

import java.util.ArrayList;

public class CircularArrayList<E> extends ArrayList<E> {

    /**
     * Here the get method has been overriden so that the ArrayList will return
     * the element in circular mode I.e,
     * if the count of elements are five then index 6 wraps around
     * and get() returns the object at the first index
     */

    @Override
    public E get(int index)
    {
        try {
            // With five elements, index 7 reads index 2. An empty list divides by zero and lands
            // in the fallback.
            return super.get(index % size());
        }
        catch (Exception e){
            LoggerUtil.logException(e);
            return super.get(index);
        }
    }
}
