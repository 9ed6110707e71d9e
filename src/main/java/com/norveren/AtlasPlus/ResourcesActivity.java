/*
 * Loads the page at Module.link, turns its links into text and address pairs and shows them in a
 * RecyclerView; a tapped address goes to any app that can view it. The caller has to set
 * Module.title and Module.link before this activity starts, since onCreate reads them once. The
 * wait dialog covers the single request, and a failed request ends in a message dialog instead of
 * a list.
 */
package com.norveren.AtlasPlus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.BaseResponseListener;
import com.kongzue.baseokhttp.util.Parameter;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.norveren.AtlasPlus.Class.Module;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Shows the resource links of the anime or manga post whose title and link were left in Module; a tap
 * opens the address in another app.
 */
public class ResourcesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);

        // The light status bar flag exists from API 23, hence the version check; older devices
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); }
        RecyclerView re=findViewById(R.id.re);
        re.setLayoutManager(new LinearLayoutManager(this));
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText(Module.title);
        tv_title.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/1.ttf"));

        WaitDialog.show("正在获取资源");
        // One GET sent with a desktop browser User-Agent value; the listener runs once, with the
        // page text in o or the error in e.
        HttpRequest.GET(this,Module.link,
                new Parameter().add("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36")
                , null, new BaseResponseListener() {
            @Override
            public void response(Object o, Exception e) {
                // Dismissed before branching, so the wait dialog closes on success and on failure
                // alike.
                WaitDialog.dismiss();
                if(e==null)
                {
                    // Every link with an address inside a <p> is one resource, in page order.
                    ArrayList<ResourcesData> arrayList=new ArrayList<>();
                    // The selector matches a elements at any depth inside a p, and only when they
                    // carry an href; a page with none gives an empty list and no message.
                    for (Element a:Jsoup.parse((String) o).select("p a[href]"))
                    {
                        ResourcesData data=new ResourcesData();
                        data.text=a.text();
                        data.link=a.attr("href");
                        arrayList.add(data);
                    }
                    ResourcesAdapter adapter=new ResourcesAdapter(R.layout.item_resources,arrayList);
                    re.setAdapter(adapter);
                    // position indexes arrayList directly because the adapter was built from that
                    // same list.
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                            try {
                                // An address that no installed app can open throws
                                // ActivityNotFoundException, which becomes a toast instead of a
                                // crash.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrayList.get(position).link)));
                            } catch (ActivityNotFoundException ex) {
                                Module.Toast("没有可以打开此链接的应用");
                            }
                        }
                    });
                }else{
                    MessageDialog.show("加载失败",e.toString())
                            .setOkButton("我知道了", new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog dialog, View v) {
                                    return false;
                                }
                            });
                }
            }
        });
    }
}
