/*
 * Searches a web site by keyword and shows the matching posts in a two-column staggered grid, one
 * results page at a time. A tap on the search icon clears the old list, resets the paging state
 * and calls Search for page 1. Search fetches the page's HTML, parses each post with Jsoup into a
 * SearchData and appends the posts in the three known categories. Paging state (ipage, pageCount,
 * noMorePages, loading) is shared between Search and the scroll listener it installs, which asks
 * for the next page when the list cannot scroll further down. Tapping a result copies it into
 * Module fields and opens a detail screen.
 */
package com.norveren.AtlasPlus.Search;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
import com.norveren.AtlasPlus.DetailsActivity;
import com.norveren.AtlasPlus.R;
import com.norveren.AtlasPlus.ResourcesActivity;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchActivity extends AppCompatActivity {
    /**
     * Number of the next page to request: reset to 1 by a new search and raised by one after each
     * successful page.
     */
    private int ipage=1;
    private RecyclerView re;
    private String Search="";
    /**
     * Set the first time the gathered results number fewer than 10. The flag is never cleared, so
     * that extra fetch happens once per activity.
     */
    private boolean autoLoadTriggered = false;
    private SearchAdapter adapter=null;
    private ArrayList<SearchData> arrayList=null;
    /**
     * Set when reaching the bottom finds the last page already loaded, so later reaches only show
     * the toast.
     */
    private boolean noMorePages= false;
    /**
     * Page count text from the pager, empty until the first page of a search is read; it is parsed
     * only in the scroll listener.
     */
    private String pageCount="";
    /**
     * True from a page request until its answer, so reaching the bottom meanwhile asks for no copy.
     */
    private boolean loading=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //显示为浅色调状态栏(api M以上系统才有)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        re=findViewById(R.id.re);
        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        re.setLayoutManager(manager);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText=findViewById(R.id.editTextTextPersonName);
                // An empty box does nothing, and the old results and paging state stay as they
                // were.
                if (!editText.getText().toString().equals("")) {
                    ipage=1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The old rows are removed through the adapter on the main thread,
                            // working from the end of the list toward its start.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter!=null){
                                        Log.d("run: ", String.valueOf(arrayList.size()));
                                        for (int i = arrayList.size(); i >= 0; i--) {
                                            adapter.removeAt(i);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                    // Cleared so the first page of the new search reads its own page count and
                    // scrolling to the end may load again.
                    noMorePages=false;pageCount="";
                    Search(editText.getText().toString(),ipage);
                }
            }
        });
    }
    void Search(String keyword,int page){
        // loading and the wait dialog are turned on before the request and turned off first thing
        // in its response, whether it succeeded or failed.
        loading=true;
        WaitDialog.show("正在加载中...");
        Search=keyword;
        // The keyword is URL-encoded into the query and a desktop browser User-Agent is sent; for
        // example, keyword "a b" on page 2 asks for /page/2?s=a%20b.
        HttpRequest.GET(SearchActivity.this, "http://www.animetox.com/page/"+page+"?s="+ Uri.encode(keyword), new Parameter().add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.87 Safari/537.36"), null, new BaseResponseListener() {
            @Override
            public void response(Object result, Exception error) {
                loading=false;
                WaitDialog.dismiss();
                //从分页栏取总页数
                // A failed request has no result; "null" holds no page count.
                String[] strings=String.valueOf(result).split("class=\"inactive\" >");
                // Read only while pageCount is empty, that is from the first response after a
                // search starts; later pages reuse it.
                if (pageCount.equals("")) {
                    pageCount=Module.getText(strings[strings.length-1],"span>","<");
                }
                if (error==null){
                    if (arrayList==null){
                        arrayList=new ArrayList<>();
                    }
                    Document document = Jsoup.parse((String) result);
                    Elements posts=document.getElementsByClass("post-list-mag");
                    for (Element post:posts){
                        SearchData data=new SearchData();
                        data.link=post.getElementsByClass("post-list-link").attr("href");
                        // The image address comes from the first img tag's style attribute, passed
                        // through Module.getText with the "( " and " )" markers.
                        data.image=Module.getText(post.getElementsByTag("img").eq(0).attr("style"),"( "," )");
                        // Each post is expected to hold a "post-list-meta vcard" element: its
                        // first span is the category, its h2 the title and its second span the
                        // time.
                        Element element=post.getElementsByClass("post-list-meta vcard").first();
                        String type =element.getElementsByTag("span").eq(0).text();
                        data.title=element.getElementsByTag("h2").eq(0).text();
                        data.time=element.getElementsByTag("span").eq(1).text();
                        Log.d( "response: ",type);
                        // Only posts in the three known categories with image, link and title all
                        // non-empty are kept, and their category maps to type 0, 1 or 2.
                        if ((type.equals("动画番剧") ||type.equals("P站美图")||type.equals("漫画"))
                                &&!data.image.equals("")&&!data.link.equals("")&&!data.title.equals("")) {
                            switch (type) {
                                case "P站美图":
                                    data.type = 0;
                                    break;
                                case "动画番剧":
                                    data.type = 1;
                                    break;
                                case "漫画":
                                    data.type = 2;
                                    break;
                            }
                            // Until the adapter exists, results gather in arrayList, which is then
                            // handed to its constructor; after that, addData appends and refreshes
                            // the grid.
                            if (adapter==null){
                                arrayList.add(data);
                            }else {
                                adapter.addData(data);
                            }
                        }
                    }
                    // Raised even when the page yielded no kept posts; for example, after page 1
                    // succeeds ipage is 2, the page the next load asks for.
                    ipage++;
                    if (adapter==null){
                        adapter=new SearchAdapter(R.layout.item_list,arrayList);
                        re.setAdapter(adapter);
                    }
                    // When fewer than 10 results have been kept, the next page is fetched straight
                    // away so the grid starts fuller.
                    if (arrayList.size()<10&&!autoLoadTriggered) {
                        autoLoadTriggered = true;
                        Search(Search,ipage);
                    }
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                            // position indexes arrayList. Title, link and type are copied into
                            // Module, then type 0 opens DetailsActivity and the others open
                            // ResourcesActivity.
                            SearchData data=arrayList.get(position);
                            Module.title=data.title;
                            Module.link=data.link;
                            Module.type=data.type;
                            if (data.type==0){
                                startActivity(new Intent(SearchActivity.this,DetailsActivity.class));
                            }else {
                                startActivity(new Intent(SearchActivity.this,ResourcesActivity.class));
                            }
                        }
                    });
                    // Until this delayed post runs, reaching the bottom of the list does not load
                    // another page. The latest listener replaces the earlier ones, and none asks
                    // while a page is loading, so one page is requested at a time.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            re.clearOnScrollListeners();
                            re.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    if (!loading&&!re.canScrollVertically(1)){
                                        try {
                                            // page is the page this response answered. For
                                            // example, page 3 with pageCount "3" shows the
                                            // no-next-page toast and sets noMorePages; a pageCount
                                            // that does not parse as an integer throws, is caught,
                                            // and loads nothing.
                                            if (noMorePages||page>=Integer.parseInt(pageCount)){
                                                Module.Toast("没有下一页了");
                                                noMorePages=true;
                                            }else {
                                                Module.Toast("正在加载下一页");
                                                Search(Search,ipage);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    },2000);
                }else {
                    Module.Toast("搜索失败");
                }
            }
        });
    }
}
