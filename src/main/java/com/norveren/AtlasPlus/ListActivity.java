/*
 * Lists the posts of one category in a two-column staggered grid and loads further pages as the
 * user reaches the bottom. onCreate picks the category from Module.type, which the "data" extra
 * can update, and requests page 1 through HtmlData. Each successful response appends parsed posts
 * to arrayList, advances ipage, and creates the adapter on the first page or refreshes it on later
 * ones. After the first page a scroll listener calls HtmlData again, and loading keeps it from
 * starting a second request while one is pending. Tapping a post stores its title and link in
 * Module and opens DetailsActivity or ResourcesActivity.
 */
package com.norveren.AtlasPlus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.BaseResponseListener;
import com.kongzue.baseokhttp.util.Parameter;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.norveren.AtlasPlus.Class.Module;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ListActivity extends AppCompatActivity {
    private RecyclerView re;
    /**
     * Next page to request; starts at 1 and advances only after a successful response, so a failed
     * page is requested again at the next bottom reach.
     */
    private int ipage=1;
    /**
     * Page address template; HtmlData replaces "%page" with the page number. Stays empty for an
     * unknown category.
     */
    private String link="";
    /**
     * Created on the first successful response and only appended to afterwards, so earlier pages
     * stay in the list.
     */
    private ArrayList<ListData> arrayList=null;
    /**
     * Null until the first page arrives; the response uses this to tell the first page from later
     * ones.
     */
    private ListAdapter adapter=null;
    /**
     * True from a page request until its answer, so reaching the bottom meanwhile asks for no copy.
     */
    private boolean loading=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); }
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/1.ttf"));
        Intent intent=getIntent();
        // Only a non-negative extra replaces Module.type; without it the value left from an
        // earlier launch decides the category.
        if(intent.getIntExtra("data",-1)>-1)
        {
            Module.type=intent.getIntExtra("data",-1);
        }
        // Types 0 to 2 each set a title and a template; any other value sets only a title.
        switch (Module.type){
            case 0:
                tv_title.setText("P站美图");
                link="http://www.animetox.com/category/pic/pixiv/page/%page";
                break;
            case 1:
                tv_title.setText("动画番剧");
                link="http://www.animetox.com/category/source/anime/page/%page";
                break;
            case 2:
                tv_title.setText("漫画");
                link="http://www.animetox.com/category/source/manga/page/%page";
                break;
            default:
                tv_title.setText("呵~忒");
                break;
        }
        re=findViewById(R.id.re);

        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        re.setLayoutManager(manager);
        // Starts the first load; later pages come from the scroll listener.
        HtmlData(link,ipage);
    }
    /**
     * Fetches one page and merges its posts into the list; e.g. page 3 turns the template into an
     * address ending in "/page/3". It sets loading first and clears it in the callback, whatever
     * the outcome.
     */
    void HtmlData(String link,int page)
    {
        loading=true;
        WaitDialog.show("正在加载中...");
        HttpRequest.GET(this,link.replaceAll("%page",""+page),
                new Parameter().add("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36")
                , null, new BaseResponseListener() {
            @Override
            public void response(Object o, Exception e) {
                // Cleared before parsing, on success and failure alike, so a failed page does not
                // block later scroll-triggered requests.
                loading=false;
                WaitDialog.dismiss();
                if(e==null)
                {
                    if(arrayList==null) {
                        arrayList = new ArrayList<>();
                    }
                    // Posts are read only inside the element with id main-contents, one per
                    // post-list-item element.
                    Element mainContents = Jsoup.parse((String) o).getElementById("main-contents");
                    Elements elements = mainContents.getElementsByClass("post-list-item");
                    for (Element post:elements) {
                        ListData data=new ListData();
                        // The thumbnail comes from the first img's style attribute, passed to
                        // Module.getText with the markers "( " and " )".
                        data.image=Module.getText(post.getElementsByTag("img").eq(0).attr("style"),"( "," )");
                        data.time=post.getElementsByClass("post-list-date date updated ef").eq(0).text();
                        data.title=post.getElementsByTag("h2").eq(0).text();
                        data.link=post.getElementsByClass("post-list-link").eq(0).attr("href");
                        arrayList.add(data);
                    }
                    ipage++;
                    if(adapter==null){
                        adapter=new ListAdapter(R.layout.item_list,arrayList);
                        re.setAdapter(adapter);
                        adapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                                // The opened screen reads Module.title and Module.link, so both
                                // are set before startActivity.
                                ListData data=arrayList.get(position);
                                Module.title=data.title;
                                Module.link=data.link;
                                // Category 0 opens the image screen; every other category opens
                                // ResourcesActivity.
                                if(Module.type==0){
                                    startActivity(new Intent(ListActivity.this,DetailsActivity.class));
                                }else{
                                    startActivity(new Intent(ListActivity.this,ResourcesActivity.class));
                                }
                            }
                        });
                        // Added once, 2000 ms after the first page. It then requests ipage
                        // whenever the list can no longer scroll down and no page is loading.
                        Handler handler = new Handler(Looper.myLooper());
                        //延迟2秒后再开始监听滚动以加载下一页
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                re.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    /**
                                     * 滚动时调用，滚到底部时加载下一页
                                     */
                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // canScrollVertically(1) returning false means the bottom
                                        // is reached; while loading is true the event is ignored.
                                        if (!loading&&!re.canScrollVertically(1)) {
                                            Module.Toast("正在加载下一页");
                                            HtmlData(link, ipage);
                                        }
                                    }
                                });
                            }
                        }, 2000);
                    }else{
                        // Later pages were appended to arrayList, the list the adapter was created
                        // with; notifyDataSetChanged redraws all items.
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // On failure ipage is unchanged and the list keeps the items it already had.
                    Module.Toast("加载失败");
                }
            }
        });
    }
}
