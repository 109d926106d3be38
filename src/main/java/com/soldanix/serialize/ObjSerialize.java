/*
 * Persists single objects with Java serialization, one object per file: saveObj writes, loadObj
 * reads back, removeObj deletes. Every failure is printed and swallowed, so loadObj returns null
 * and saveObj and removeObj give no signal. ObjListSerialize builds the paths and calls these.
 */
package com.soldanix.serialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 序列化处理
 */
public class ObjSerialize {


    /**
     * 删除文件
     *
     * @param file
     */
    public void removeObj(String file) {
        File myFile = new File(file);
        // The boolean result is ignored, so deleting a missing file is not an error.
        myFile.delete();
    }

    /**
     * 写入其中
     *
     * @param file
     * @param obj
     */
    public void saveObj(String file, Object obj) {
        // Declared outside the try so the finally block can close whichever stream was actually
        // opened.
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            // 用文件输出流打开指定的文件
            fileOut = new FileOutputStream(file);
            // 用对象输出流打开文件输出流
            out = new ObjectOutputStream(fileOut);
            // 调用对象流的writeObject方法，将对象类容写到文件中
            out.writeObject(obj);
        } catch (FileNotFoundException e) {
            // 捕获并处理异常
            e.printStackTrace();
        } catch (IOException i) {
            // 捕获并处理异常
            i.printStackTrace();
        } catch (Exception ex) {
            // Catches anything the more specific handlers miss, so no exception ever reaches the
            // caller.
            ex.printStackTrace();
        }finally {
            // Closing the object stream flushes its buffer into fileOut first; the second close of
            // fileOut is then harmless.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从文件中进行读取
     *
     * @param file
     * @return
     */
    public Object loadObj(String file) {
        // Stays null unless readObject completes, so every failure path returns null.
        Object obj = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            // 用文件输入流打开指定的文件
            fileIn = new FileInputStream(file);
            // 用对象输入流打开文件输入流
            in = new ObjectInputStream(fileIn);
            // 调用对象流的readObject方法，读取文件中的类容
            obj = in.readObject();
        } catch (FileNotFoundException i) {
            // 捕获并处理异常
            i.printStackTrace();
        } catch (StreamCorruptedException c) {
            // 捕获并处理异常
            c.printStackTrace();
        } catch (IOException i) {
            // 捕获并处理异常
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            // 捕获并处理异常
            c.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            // Closing the object stream also closes fileIn beneath it.
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fileIn!=null){
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Callers cannot tell a stored null from a failed read.
        return obj;
    }

}
