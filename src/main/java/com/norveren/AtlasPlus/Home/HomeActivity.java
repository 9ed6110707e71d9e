/*
 * Builds the start screen and wires up every tap on it. onCreate first initialises Module and asks
 * for every permission the app declares, which qx gathers. It then gives the headings their asset
 * fonts, starts two requests and loads the header image. One request fetches a sentence that is
 * typed onto tv_ytext one letter at a time; the other stores a code in Module.sCode. The sentence
 * counter is shared between the main thread and the typing threads, so only the newest sentence
 * keeps typing. The category tiles leave their kind in Module.type before opening ListActivity,
 * and the search tile opens SearchActivity.
 */
package com.norveren.AtlasPlus.Home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.BaseResponseListener;
import com.kongzue.dialogx.dialogs.BottomDialog;
import com.kongzue.dialogx.dialogs.PopMenu;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.norveren.AtlasPlus.Class.Module;
import com.norveren.AtlasPlus.Class.PermissionHelper;
import com.norveren.AtlasPlus.ListActivity;
import com.norveren.AtlasPlus.R;
import com.norveren.AtlasPlus.Search.SearchActivity;

import java.io.File;
import java.net.URISyntaxException;

public class HomeActivity extends AppCompatActivity {
    private PermissionHelper helper;
    /**
     * Counts the tapped sentences. A typing thread stops appending once a newer sentence is asked for.
     */
    private int sentence=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //显示为浅色调状态栏(api M以上系统才有)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Module is initialised first, before its shared fields such as FileCachePath and sCode
        // are read or written further down.
        Module.init(this);
        //申请权限
        helper = new PermissionHelper(this);
        // The callback ignores the result, so the screen is set up the same way whether or not the
        // permissions are granted; qx supplies every permission the manifest requests.
        helper.requestPermission(this, new PermissionHelper.PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean allPermissionsGranted) {
            }
        }, qx());
        // These headings all take the same asset font; the loop creates a new Typeface from the
        // asset for each of them.
        int[] TextViewList=new int[]{
                R.id.tv_appname,
                R.id.tv_pzmt,
                R.id.tv_dhfj,
                R.id.tv_mh,
                R.id.tv_ss,
        };
        for (int j:TextViewList){
            TextView tv=findViewById(j);
            tv.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/1.ttf"));
        }
        TextView tv_yy=findViewById(R.id.tv_ytext);
        tv_yy.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/TeaText.ttf"));
        HttpRequest.GET(this, "https://v.api.aa1.cn/api/yiyan/index.php", null, new BaseResponseListener() {
            @Override
            public void response(Object result, Exception e) {
                // A failed request (no network) has no result, so nothing is typed.
                if (e!=null) return;
                //逐字显示
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Splitting on the empty string yields one string per character; for
                        // example "abc" gives "a", "b", "c", and each one is posted to the main
                        // thread in turn.
                        String[] strings=result.toString().split("");
                        for (String letter:strings){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Once any tap has raised sentence above 0, the remaining
                                    // letters of this startup sentence are dropped.
                                    if (sentence==0) tv_yy.setText(tv_yy.getText().toString()+letter);
                                }
                            });
                            // The 100 ms pause between posts sets the typing pace, so a
                            // 30-character sentence takes about three seconds to appear.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });
        tv_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that the new sentence starts on an empty view, and no earlier one
                // goes on typing into it.
                tv_yy.setText("");
                // mine pins this tap's number. After two quick taps numbered 1 and 2, only the
                // second request's thread keeps appending, because only its mine matches sentence.
                int mine=++sentence;
                HttpRequest.GET(HomeActivity.this, "https://v.api.aa1.cn/api/api-renjian/index.php?type=text", null, new BaseResponseListener() {
                    @Override
                    public void response(Object result, Exception e) {
                        // A failed request leaves the view empty, since it was cleared before the
                        // request was sent.
                        if (e!=null) return;
                        //逐字显示
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Every hyphen becomes a full stop, a line break and an indented
                                // dash, so the text after it sits on its own line beneath the
                                // sentence.
                                String[] strings=result.toString().replaceAll("-","。\n               —").split("");
                                for (String letter:strings){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mine==sentence) tv_yy.setText(tv_yy.getText().toString()+letter);
                                        }
                                    });
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                });
            }
        });
        // A file named "Home Page Map" in Module.FileCachePath takes precedence over the random
        // image from the web service.
        File file=new File(Module.FileCachePath+"Home Page Map");
        if (file.exists()){
            // Glide's disk cache is off for both sources, so a replaced file is read anew and the
            // web address is fetched again on each launch.
            Glide.with(HomeActivity.this).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView)findViewById(R.id.iv_image));
        }else {
            Glide.with(HomeActivity.this).load("https://api.uomg.com/api/rand.img1?sort=二次元&format=images").diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView)findViewById(R.id.iv_image));
        }
        //获取授权码
        HttpRequest.GET(this, "http://atlas-auth.example/Atlas/SMDM.php", null, new BaseResponseListener() {
            @Override
            public void response(Object result, Exception e) {
                // On failure Module.sCode keeps whatever value it held before.
                if (e==null){
                    Module.sCode=result.toString();
                }
            }
        });
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu positions 0 and 1 are handled by the switch below: 0 opens the donation
                // sheet and 1 calls Module.joinQQGroup.
                PopMenu.show(findViewById(R.id.iv_menu),new String[]{"捐赠","加入官方群"}).setOnMenuItemClickListener(new OnMenuItemClickListener<PopMenu>() {
                    @Override
                    public boolean onClick(PopMenu dialog, CharSequence text, int index) {
                        switch (index){
                            case 0:
                                // The donation sheet offers two choices, and each closes this
                                // sheet before acting, so the next sheet does not open on top of
                                // it.
                                BottomDialog.show("捐赠", "您的捐赠将会用于本程序的维护与开发").setCustomView(new OnBindView<BottomDialog>(R.layout.bottom_mon) {
                                    @Override
                                    public void onBind(BottomDialog dialog, View v) {
                                        v.findViewById(R.id.Lin_wx).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                // This second sheet only shows the bottom_wecat
                                                // layout; its bind callback adds nothing.
                                                BottomDialog.show("微信", "截图扫码进行捐赠").setCustomView(new OnBindView<BottomDialog>(R.layout.bottom_wecat) {
                                                    @Override
                                                    public void onBind(BottomDialog dialog, View v) {

                                                    }
                                                }).setOkButton("关闭", new OnDialogButtonClickListener<BottomDialog>() {
                                                    @Override
                                                    public boolean onClick(BottomDialog baseDialog, View v) {
                                                        baseDialog.dismiss();
                                                        return false;
                                                    }
                                                });
                                            }
                                        });
                                        v.findViewById(R.id.Lin_zfb).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                try {
                                                    // The intent: URI is parsed into an Intent aimed at
                                                    // a payment app package. A malformed URI, or no app
                                                    // to handle it, lands in the catch and shows a toast
                                                    // instead.
                                                    Intent intent = Intent.parseUri("intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2Ffkx00000000000000000000%3F_s%3Dweb-other&_t=1472443966571#Intent;" +
                                                            "scheme=alipayqr;package=com.eg.android.AlipayGphone;end",Intent.URI_INTENT_SCHEME);
                                                    startActivity(intent);
                                                } catch (URISyntaxException | ActivityNotFoundException e) {
                                                    e.printStackTrace();
                                                    Module.Toast("拉起支付失败");
                                                }
                                            }
                                        });
                                    }
                                }).setOkButton("取消", new OnDialogButtonClickListener<BottomDialog>() {
                                    @Override
                                    public boolean onClick(BottomDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        return false;
                                    }
                                });
                                break;
                            case 1:
                                Module.joinQQGroup();
                                break;
                        }
                        return false;
                    }
                }).setOverlayBaseView(false).setAlignGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        });
        // Each category tile stores its kind (0, 1 or 2) in the shared Module.type, the same
        // numbers SearchActivity assigns its results, and then opens ListActivity.
        findViewById(R.id.lin_pzmt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Module.type=0;
                startActivity(new Intent(HomeActivity.this,ListActivity.class));
            }
        });
        findViewById(R.id.lin_dhfj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Module.type=1;
                startActivity(new Intent(HomeActivity.this,ListActivity.class));
            }
        });
        findViewById(R.id.lin_mh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Module.type=2;
                startActivity(new Intent(HomeActivity.this,ListActivity.class));
            }
        });
        findViewById(R.id.lin_ss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search takes no kind, so Module.type is left as it was.
                startActivity(new Intent(HomeActivity.this,SearchActivity.class));
            }
        });
    }

    /**
     * Gathers the permissions this app's own manifest requests, reading them through
     * PackageManager with GET_PERMISSIONS. The first lookup only supplies the package name, the
     * same one getPackageName returns. If the lookup fails, an empty array is returned;
     * requestedPermissions itself is null when the manifest requests none.
     */
    public String[] qx() {
        PackageManager pm = getPackageManager();
        String[] permissions = new String[0];
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            PackageInfo requestedPermissionsInfo = pm.getPackageInfo(
                    packageInfo.packageName, PackageManager.GET_PERMISSIONS);
            permissions = requestedPermissionsInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }
}
