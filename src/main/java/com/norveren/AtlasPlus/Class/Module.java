/*
 * Holds app-wide static state and helpers: storage paths and a custom toast set up by init,
 * extraction of text between start and end markers, an MD5 hex digest, and launching a fixed URI.
 * init must run before Toast or joinQQGroup, because both use the Context and views it stores.
 * getText builds on zzs, which builds on zz.
 */
package com.norveren.AtlasPlus.Class;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norveren.AtlasPlus.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Module {

    public static int type;
    public static String FilePath =  "";
    public static String FileCachePath = "";
    public static String DCIMPath = "/storage/emulated/0/DCIM/画师图集/";

    public static String link ;
    public static String title ;
    public  static String sCode = "9255";

//初始化所有路径

    private static TextView tv_message;
    private static Toast toast;
    private static Context mcontext;
    public static void init(Context context){
        mcontext = context;

        // Both paths end with a slash so file names can be appended directly; the cache folder is
        // a hidden subfolder of the app's external files directory.
        FilePath = mcontext.getExternalFilesDir("").getAbsolutePath()+"/";
        FileCachePath =  FilePath + ".Cache/";

        // One toast and its inflated layout are kept, so each Toast call only changes the text and
        // shows the same instance again.
        toast = new Toast(context);
        View view = LayoutInflater.from(mcontext).inflate(R.layout.layout_toast,null);
        tv_message = view.findViewById(R.id.message);
        toast.setView(view);
    }

    public static void Toast(String message){
        tv_message.setText(message);
        toast.show();
    }



    /** 截取一对满足条件的字符串之间的内容
     * @param data 需要查找的字符串
     * @param startWord 前半部分
     * @param endWord 后半部分
     * @return 上述两词之间的字符串，只返回查找到的第一个结果
     */
    public static String getText(String data, String startWord,String endWord){
        String ret = "";

        String[] retArray=zzs(data,startWord,endWord);

        // Returns an empty string, not null, when nothing matches or any argument is empty.
        if (retArray.length>0){
            ret=retArray[0];
        }

        return ret;
    }

    /** 截取一对满足条件的字符串之间的内容
     * @param data 需要查找的字符串
     * @param startWord 前半部分
     * @param endWord 后半部分
     * @return 上述两词之间的字符串数组
     */
    public static String[] zzs(String data, String startWord,String endWord){

        String[] res = new String[0];

        if (!"".equals(data) && !"".equals(startWord) && !"".equals(endWord)){
            // \Q and \E make the markers match literally, the lookarounds keep the markers out of
            // the result, and the lazy .*? stops at the nearest end marker; data "a[x]b[y]" with
            // markers "[" and "]" gives {"x", "y"}.
            String regex = "(?<=\\Q"+ startWord + "\\E).*?(?=\\Q" + endWord +"\\E)" ;

            res=zz(data,regex);
        }
        return res;
    }

    /**
     * 返回正则表达式匹配到的所有结果
     * */
    public static String[] zz(String data, String regex){

        // DOTALL lets a match span line breaks; matches are collected in order, and an empty array
        // means no match.
        Pattern pattern=Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher=pattern.matcher(data);

        List<String> items = new ArrayList<>();

        while (matcher.find()){
            items.add(matcher.group());
        }
        String[] res = items.toArray(new String[items.size()]);

        return res;
    }

    public static void joinQQGroup() {
        // 通过群key拉起手Q的加群页面
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" +
                "sn-_6ce81b2vDk-pgVEVrut3ZXr5va8q";
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        // If no app handles the URI, the exception is printed and swallowed.
        try {
            mcontext.startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
        }
    }


    public static String MD5(String key){
        // Stays null if hashing throws; the key's bytes are taken in the platform default charset.
        String cacheKey = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] bytes = key.getBytes();
            MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
            mMessageDigest.update(bytes);
            byte[] md = mMessageDigest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte gives two lowercase hex digits, high nibble first, for 32 characters
                // in all; byte 0xAB (-85) is sign-extended, but masking after the shift still
                // yields 'a', followed by 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            cacheKey = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheKey;
    }


}
