/*
 * Holds distinct integer codes in insertion order and converts them to and from comma-separated
 * text, which setFromString reads back.
 */
package com.norlerix.art.camera;

import com.norlerix.art.camera.tools.sasTools;

import java.util.ArrayList;

public class TButtonsManager {

    public ArrayList<Integer> items = new ArrayList<Integer>();
    /**
     * Returns false without changing the list when the code is already present.
     */
    public boolean addCode(int sCode)
    {
        boolean res = false;
        if (!isExists(sCode)) {
            items.add(sCode);
            res = true;
        }
        return res;
    }

    public boolean isExists(int sCode)
    {
        boolean res = false;
        int i;
        // Linear scan, so each check costs time proportional to the list size.
        for (i = 0; i < items.size(); i++)
        {
            int currCode = items.get(i);
            if (currCode == sCode)
            {
                res = true;
                break;
            }
        }
        return res;
    }

    public String getAsString()
    {
        String res = "";
        for (int i = 0; i < items.size(); i++)
        {
            int currCode = items.get(i);
            // Res is empty only before the first item, so codes 3 and 7 give "3,7".
            if (res.equals(""))
            {
                res += String.valueOf(currCode);
            }
            else
            {
                res += ","+String.valueOf(currCode);
            }
        }
        return res;
    }

    public void setFromString(String sValues)
    {
        // Appends without clearing current items; duplicates in the text are dropped by addCode.
        if (!sValues.equals(""))
        {
            String[] tmpItems = sValues.split(",");
            int i;
            for (i=0; i < tmpItems.length; i++)
            {
                addCode(sasTools.strToInt(tmpItems[i]));
            }
        }
    }

    public void Clear()
    {
        items.clear();
    }
}
