/*
 * Makes a deep copy by writing the object through Java serialization into memory and reading it
 * back. A null input returns null. An object that is not Serializable, or any failure along the
 * way, returns the original reference instead of a copy.
 */
package com.dm.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 序列化/反序列 的帮助类
 */
public class ObjectUtil {
    /**
     * 深克隆传入对象，失败或不可序列化时返回原对象
     * @param obj
     * @param <T>
     */
    public static <T> T cloneObject(T obj) {
        if(obj == null ) {
            return null;
        }

        if(obj instanceof Serializable) {
            try {
                //创建字节输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //创建序列化流
                ObjectOutputStream out = null;
                ObjectInputStream oin = null;
                // clone starts as obj, so a failed write or read still returns the original.
                T clone = obj;
                try {
                    out = new ObjectOutputStream(baos);
                    //将当前对象写进流中
                    out.writeObject(obj);
                    //进行反序列化，将流转换为对象
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    oin = new ObjectInputStream(bais);
                    //将对象赋给新对象
                    clone = (T) oin.readObject();
                } catch (Exception ex) {
                    // If a nested field is not serializable, writeObject throws
                    // NotSerializableException; it is caught here and the original is returned.
                    ex.printStackTrace();
                } finally {
                    // An exception thrown by close is caught by the outer catch, and the method
                    // falls through to return obj.
                    if(oin != null) oin.close();
                    if(out != null) out.close();
                }
                return clone;

            }catch(Exception e){

            }
        }
        // Reached for objects that are not Serializable and after a failed close.
        return obj;
    }

}
