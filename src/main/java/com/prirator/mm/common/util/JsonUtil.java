/*
 * Turns JSON bodies of server responses into Java objects with fastjson's JSON.parseArray and
 * JSON.parseObject, using the body's toString text and a target class. parseList always returns a
 * list. parseBody and parseByType return null when parsing fails or, for parseByType, when the
 * type code is not handled.
 */
package com.prirator.mm.common.util;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.entity.hosdata.DataReceiver;
import com.prirator.mm.entity.hosdata.DataRspReceiver;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil
{
    public static List parseList(DataReceiver receiver, Class cls)
    {
        List obj = null;
        try
        {
            // Any exception, including a null receiver or a null body, is printed and leaves obj
            // null. The check below then swaps in an empty list, so callers never receive null.
            obj = JSON.parseArray(receiver.getBody().toString(), cls);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(obj == null)
        {
            obj = new ArrayList();
        }

        return obj;
    }

    public static <T> T parseBody(DataRspReceiver<T> receiver, Class cls)
    {
        T obj = null;
        try
        {
            // The runtime type of the body picks the parse. A List is parsed as an array of cls,
            // and anything else as a single cls object. Both results are cast to T without
            // checking.
            if (receiver.getBody() instanceof List)
            {
                obj = (T) JSON.parseArray(receiver.getBody().toString(), cls);
            }
            else
            {
                obj = (T) JSON.parseObject(receiver.getBody().toString(), cls);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return obj;
    }
    
    public static  Object parseByType(String sData, Class cls , int dataType)
    {
        Object obj = null;
        switch (dataType)
        {
            // Code 9 yields a List of cls and code 10 a single cls object. Any other code, or a
            // parse failure, leaves null.
            case 9:
                try
                {
                    obj = JSON.parseArray(sData, cls);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 10:
                try
                {
                    obj = JSON.parseObject(sData, cls);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
                
            default:
                break;
        }
        return obj;
    }
}
