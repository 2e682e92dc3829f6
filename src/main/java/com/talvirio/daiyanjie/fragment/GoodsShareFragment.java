/*
 * Shows the signed-in member's favourited goods in a pull-to-refresh, load-more list and lets each
 * row be opened, liked, unfavourited or shared. Worker threads build JSON request bodies, post
 * them to the app URL and pass the raw reply to the Handler hd as a Message whose what code names
 * the outcome. The first page (StarThread, code 4) replaces goodList and sets a fresh adapter,
 * while later pages (code 2) append to goodList and notify the existing adapter. Sharing copies
 * the row's share data into MainActivity's static fields, opens the panel dg and hands the chosen
 * platform to ShareSDK, whose callbacks close the dialogs.
 */
package com.talvirio.daiyanjie.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.talvirio.daiyanjie.MainActivity;
import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.TieziDetailsActivity;
import com.talvirio.daiyanjie.XListView;
import com.talvirio.daiyanjie.base.BaseFragment;
import com.talvirio.daiyanjie.model.ScGoodsInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.model.StarListInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.JudgeSex;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * The fragment is its own ShareSDK PlatformActionListener for the final share call, so onComplete,
 * onError and onCancel at the end handle the result of every platform once any needed
 * authorization is done.
 */
public class GoodsShareFragment extends BaseFragment implements PlatformActionListener {
    XListView listView;
    ImageView iv_empty;
    MyAdapter adapter;

    /**
     * Default display width in pixels, read in initData; getView uses it for both sides of the
     * main image, so each picture is a square as wide as the screen.
     */
    int width = 0;
    /**
     * Member id sent with every request; it is read from JudgeSex in initData and again whenever a
     * StarThread is constructed.
     */
    String userid = "";

    /**
     * Rows behind the adapter, one ScGoodsInfo per favourite; hd replaces it on a first-page reply
     * and appends to it on later pages.
     */
    private List<Object> goodList;
    /**
     * Scratch list for the page parsed in message 2; it holds only that page before being appended
     * to goodList.
     */
    private List<Object> ziList;
    /**
     * page_total from the latest list reply; load-more stays enabled while page is below it.
     */
    private int maxPage = 0;
    /**
     * Number of the last page requested; onLoadMore raises it before posting and the error paths
     * in hd lower it again, never below 1.
     */
    private int page = 1;
    /**
     * max_time from the last successful first-page reply, sent as timestamp on load-more requests;
     * StarThread sends an empty timestamp instead.
     */
    String maxtime = "";
    /**
     * Set to true by dg's dismiss listener; nothing in this class sets it back to false.
     */
    public boolean isdissmis = false;
    ProgressDialog pd;// 分享加载中的dialog
    Dialog dg;// 分享dialog
    JudgeSex judgesex;// 判断用户登陆的实体类

    /**********************
     * 获得该页面的View对象
     **************************************/
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // listView and iv_empty are kept in fields because hd switches between them when the list
        // is empty and the adapter callbacks look images up through listView.
        View view = inflater.inflate(R.layout.layout_sc_tiezi, null);

        listView = (XListView) view.findViewById(R.id.listView);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);

        return view;
    }

    @Override
    public void initListener() {
        // Pull-down refresh restarts from page 1 through StarThread; pull-up load-more runs its
        // own request thread for the next page.
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Without a network, message 6 shows a toast and stops the refresh animation
                // without touching the rows.
                if (getNetConnection()) {
                    // page is reset before the thread starts; the code 4 and code 5 branches of hd
                    // set it to 1 again on every outcome.
                    page = 1;
                    StarThread st = new StarThread();
                    st.start();
                } else {
                    hd.sendEmptyMessage(6);
                }
            }

            @Override
            public void onLoadMore() {
                // A load-more request starts only when listView.getProgressState() returns true;
                // otherwise the callback does nothing.
                if (listView.getProgressState()) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            if (getNetConnection()) {
                                try {
                                    // page is raised on the worker thread before the request, so a
                                    // failed reply must undo it; codes 2 and 13 lower it again
                                    // when it is above 1. Example: on page 1 a failing load-more
                                    // raises page to 2 and message 13 drops it back to 1.
                                    page++;
                                    JSONObject json = new JSONObject();
                                    json.put("page", page);
                                    json.put("page_size", "10");
                                    // Later pages send the max_time saved from the first-page
                                    // reply, while StarThread sends an empty timestamp.
                                    json.put("timestamp", maxtime);
                                    json.put("member_id", userid);
                                    json.put("type", "1");
                                    // The action name favorite_list goes to
                                    // HasSdk.setPublicfragment with json before the body is
                                    // serialised, so any fields it puts into json are posted too.
                                    HasSdk.setPublicfragment("favorite_list",json,getActivity());
                                    String jsonData = HttpConBase
                                            .getJsonByPost(getResources()
                                                            .getString(R.string.appurl), json.toString(),
                                                    "utf-8");
                                    // obj carries the raw reply text to hd, where parsing and all
                                    // view changes happen.
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = jsonData;
                                    hd.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure while building or posting the request, a JSON
                                    // error included, becomes message 13.
                                    hd.sendEmptyMessage(13);
                                }
                            } else {
                                // When offline, load-more only stops the footer; page has not been
                                // raised yet, so there is nothing to undo.
                                hd.sendEmptyMessage(12);
                            }

                        }
                    }).start();
                }
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                //注意position等于0的时候无值，从1开始
                if(position!=goodList.size()+1 && position>0){

                    // Subtracting one turns the list position into the goodList index.
                    ScGoodsInfo mGoodsInfo = (ScGoodsInfo) goodList.get(position-1);

                    Intent intent = new Intent(getActivity(),TieziDetailsActivity.class);
                    // The details screen receives the goods id under the key "id".
                    intent.putExtra("id", mGoodsInfo.getGoods_id());
                    startActivity(intent);
                    // Called right after startActivity, this replaces the default transition with
                    // the to_right and to_left animations.
                    getActivity().overridePendingTransition(R.anim.to_right, R.anim.to_left);
                }

            }
        });

    }

    @Override
    public void initData() {
        // JudgeSex gives the signed-in member's id; StarThread reads it again on each
        // construction, so a refresh uses the current value.
        judgesex=new JudgeSex(getActivity());
        userid=judgesex.judgeUserId();

        // Both lists exist before any request thread starts, because hd clears and appends to them
        // without null checks.
        goodList = new ArrayList<Object>();
        ziList = new ArrayList<Object>();

        // 分享初始化控件
        pd = new ProgressDialog(getActivity());
        // pd is the share progress dialog shown by showLoding; touching outside does not close it,
        // so it ends through the dismiss calls in the share callbacks and message 100.
        pd.setCanceledOnTouchOutside(false);
        // dg holds the share panel that show fills in; it is created once here and reused for
        // every share.
        dg = new Dialog(getActivity(), R.style.FullHeightDialog);
        dg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal of dg, the close button and message 100 included, sets
                // isdissmis.
                isdissmis = true;
            }
        });

        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        if (getNetConnection()) {
            // The loading dialog opened here is closed by stopProgressDialog in the code 4 and
            // code 5 branches, whatever the result.
            CustomProgressDialog.createDialog(getActivity(), "正在加载数据，请稍后...");
            StarThread st = new StarThread();
            st.start();
        } else {
            Toast.makeText(getActivity(), "请检查您的网络是否已连接!",Toast.LENGTH_SHORT).show();
            // When offline, an adapter over the empty goodList leaves the list blank, and
            // load-more is turned off because no page count is known.
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setPullLoadEnable(false);
        }

    }

    @Override
    public void processClick(View v) {

    }

    /**
     * Created with the no-argument constructor, hd handles messages on the looper of the thread
     * that builds the fragment. The worker threads here report to it, and the rows, the adapter
     * and maxPage are changed only inside it.
     */
    private Handler hd = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Code 4 is the first-page reply from StarThread, sent on refresh and in initData.
            if (msg.what == 4) {
                try {
                    String jsonData = (String) msg.obj;
                    JSONObject j = new JSONObject(jsonData);
                    String error_code = j.getString("error_code");
                    // page_total and max_time are read before error_code is checked, so a reply
                    // missing either field goes to the catch block even when it reports an error
                    // code.
                    maxPage = Integer.parseInt(j.getString("page_total"));
                    maxtime = j.getString("max_time");
                    // "0000" is the only error_code treated as success, here and in every other
                    // branch.
                    if (error_code.equals("0000")) {
                        page=1;
                        String goods = j.getString("favorites");
                        goodList.clear();
                        // An empty array or the literal text null leaves goodList cleared, which
                        // leads to the empty image below.
                        if (goods.equals("[]") || goods.equals("null")) {

                        }else {
                            try {
                                // parseJsonData returns a new list that replaces goodList; if
                                // parsing throws, the list stays cleared.
                                goodList = ParseJsonCommon
                                        .parseJsonData(goods,
                                                ScGoodsInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Example: zero favourites hide the list and show iv_empty, and one or
                        // more do the reverse.
                        if(goodList.size()>0){
                            iv_empty.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else{
                            iv_empty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        // Each successful first-page reply sets a new adapter and does not notify
                        // the old one.
                        adapter = new MyAdapter(getActivity());
                        listView.setAdapter(adapter);
                        listView.setBackgroundColor(getResources().getColor(
                                R.color.white));
                        // Example: page_total 3 enables load-more after page 1, while page_total 1
                        // disables it.
                        if (maxPage > 1)
                            listView.setPullLoadEnable(true);
                        else
                            listView.setPullLoadEnable(false);
                        listView.stopRefresh();
                        listView.setRefreshTime(new Date().toLocaleString());
                    } else {
                        // On an error code, a new adapter is set over goodList as it stands,
                        // load-more is turned off and page returns to 1.
                        adapter = new MyAdapter(getActivity());
                        listView.setAdapter(adapter);
                        listView.setPullLoadEnable(false);
                        Toast.makeText(getActivity(), "数据返回错误!",Toast.LENGTH_SHORT).show();
                        page=1;
                        listView.stopRefresh();
                        listView.setRefreshTime(new Date().toLocaleString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    adapter = new MyAdapter(getActivity());
                    listView.setAdapter(adapter);
                    listView.setPullLoadEnable(false);
                    Toast.makeText(getActivity(), "数据返回错误!",Toast.LENGTH_SHORT).show();
                    page=1;
                    listView.stopRefresh();
                    listView.setRefreshTime(new Date().toLocaleString());
                } finally {
                    // The finally block closes the loading dialog on every path of code 4, parse
                    // failures included.
                    CustomProgressDialog.stopProgressDialog();
                }
            }
            if (msg.what == 5) {
                // Code 5 means StarThread threw before any reply arrived; it resets like an error
                // reply but shows no toast.
                adapter = new MyAdapter(getActivity());
                listView.setAdapter(adapter);
                listView.setPullLoadEnable(false);
                listView.stopRefresh();
                page=1;
                CustomProgressDialog.stopProgressDialog();
            }
            // Code 2 is a later page requested by onLoadMore.
            if (msg.what == 2) {
                try {
                    String jsonData = (String) msg.obj;
                    JSONObject j = new JSONObject(jsonData);
                    String error_code = j.getString("error_code");
                    // Only page_total is refreshed here; maxtime keeps the value from the first
                    // page.
                    maxPage = Integer.parseInt(j.getString("page_total"));
                    if (error_code.equals("0000")) {
                        // Example: page 3 with page_total 3 turns load-more off, while page 2 of 3
                        // leaves it on.
                        if (page >= maxPage) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        String goods = j.getString("favorites");
                        ziList.clear();
                        try {
                            // If parsing throws, ziList stays cleared, so nothing is appended
                            // while page stays raised.
                            ziList = ParseJsonCommon
                                    .parseJsonData(goods,
                                            ScGoodsInfo.class);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The adapter reads goodList directly, so appending and notifying shows
                        // the new rows without a new adapter.
                        goodList.addAll(ziList);
                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    } else {
                        Toast.makeText(getActivity(), "数据返回错误!",
                                Toast.LENGTH_SHORT).show();
                        // An error reply undoes the increment made in onLoadMore, keeping page at
                        // least 1.
                        if (page > 1) {
                            page--;
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "数据返回错误!",
                            Toast.LENGTH_SHORT).show();
                    if (page > 1) {
                        page--;
                    }

                    listView.stopRefresh();
                    listView.stopLoadMore();
                }

            }
            // Code 6: refresh was requested without a network, so only the refresh animation
            // stops.
            if (msg.what == 6) {
                Toast.makeText(getActivity(), "您的网络不给力，请检查更新!",Toast.LENGTH_SHORT).show();
                listView.stopRefresh();
            }
            // Code 12: load-more was requested without a network, so only the footer stops.
            if (msg.what == 12) {
                listView.stopLoadMore();
            }
            // Code 13: the load-more thread threw, so page is stepped back as in code 2's error
            // paths.
            if (msg.what == 13) {
                Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT).show();
                if (page > 1) {
                    page--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
            // Code 23: deletescThread threw before a reply; it also calls stopProgressDialog, as
            // code 24 does.
            if (msg.what == 23) {
                Toast.makeText(getActivity(), "取消收藏失败!",Toast.LENGTH_SHORT).show();
                CustomProgressDialog.stopProgressDialog();
            }
            // Code 24 is the unfavourite reply, with the goods id stored in the message's data
            // Bundle by deletescThread.
            if (msg.what == 24) {

                try{
                    String jsonData = (String) msg.obj;
                    JSONObject j = new JSONObject(jsonData);
                    String error_code = j.getString("error_code");
                    // The reply carries the id removed, not the row index captured when the row
                    // was bound: rows may have moved since.
                    String id = msg.getData().getString("id");
                    if (error_code.equals("0000")) {
                        // Only status "1" removes rows; "0" shows a failure toast and any other
                        // status shows nothing.
                        String status = j.getString("status");
                        if (status.equals("0")) {
                            Toast.makeText(getActivity(),"取消收藏失败!", Toast.LENGTH_SHORT).show();
                        }else if(status.equals("1")){
                            Toast.makeText(getActivity(),"取消收藏成功!", Toast.LENGTH_SHORT).show();
                            // The row with that id disappears without reloading the list.
                            for (int i = goodList.size() - 1; i >= 0; i--) {
                                if (id.equals(((ScGoodsInfo) goodList.get(i)).getGoods_id())) {
                                    goodList.remove(i);
                                }
                            }
                            // The adapter reads goodList directly, so notifying it is enough to
                            // redraw the shorter list.
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(getActivity(), "取消收藏失败!",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "取消收藏失败!",Toast.LENGTH_SHORT).show();
                }finally{
                    CustomProgressDialog.stopProgressDialog();
                }


            }

            //点赞接口
            if (msg.what == 37) {

                try {
                    String jsonData = (String) msg.obj;
                    JSONObject j = new JSONObject(jsonData);
                    String error_code = j.getString("error_code");
                    int position = msg.arg1;
                    if (error_code.equals("0000")) {
                        // Status "1" counts as a new like, "0" as a failure, and any other status
                        // as a like already given; a non-"0000" error_code shows the server's
                        // error_msg.
                        String status = j.getString("status");
                        StarListInfo si = null;
                        if (status.equals("0")) {
                            Toast.makeText(getActivity(),"点赞失败!", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("1")) {
                            si = (StarListInfo) goodList.get(position);
                            String number = si.getPraise_num();
                            int count = Integer.parseInt(number);
                            number = "" + (count + 1);
                            si.setPraise_num(number);
                            goodList.set(position, si);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "点赞成功!",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "您已经点过赞!",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), j.getString("error_msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "点赞失败!", Toast.LENGTH_SHORT).show();
                }

            }

            // Code 38: addzanThread threw before a reply, so only a failure toast appears.
            if (msg.what == 38) {
                Toast.makeText(getActivity(), "点赞失败!", Toast.LENGTH_SHORT).show();
            }
            // onComplete posts code 100, so closing pd and dg and the success toast run on hd's
            // thread.
            if (msg.what == 100) {
                pd.dismiss();
                dg.dismiss();
                Toast.makeText(getActivity(), "分享成功!", Toast.LENGTH_SHORT).show();
            }

        }
        ;
    };

    /**
     * The adapter keeps no copy of the rows: getCount, getItem and getView read the fragment's
     * goodList field on every call, so the field must hold ScGoodsInfo items.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // The options go into the fragment's options field, which getView passes to
            // imageLoader for avatars; every new adapter builds them again.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.img_touxiang)// 让设置的图片在下载完之前一直显示。
                    .showImageForEmptyUri(R.drawable.img_touxiang)// 当进行图片下载时，uri为空，则需要这句话。
                    .showImageOnFail(R.drawable.img_touxiang)// 当下载失败时。
                    .cacheInMemory()// 是否内存缓存。
                    .cacheOnDisc()// 是否开启本地缓存。
                    .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型。
                    .build();
        }

        @Override
        public int getCount() {
            return goodList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; rows have no stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // mDownloader1 is a fragment field, so the first getView creates it and later adapters
            // reuse it.
            if (mDownloader1 == null) {
                mDownloader1 = new ImageDownloader();
            }
            View view = null;
            GoodHodler holder;
            // A view that is new or carries no holder tag is inflated afresh; otherwise the
            // recycled view and its holder are reused.
            if (convertView == null || convertView.getTag() == null) {
                view = inflater.inflate(R.layout.layout_star_info_item1, null);
                holder = new GoodHodler();
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GoodHodler) convertView.getTag();
            }
            // All child views are looked up again on every bind, recycled rows included; the
            // holder only carries them through this method.
            holder.fensi_image = (CircularImage) view
                    .findViewById(R.id.fensi_image);
            holder.fensi_name = (TextView) view.findViewById(R.id.fensi_name);
            holder.iv_first_image = (ImageView) view
                    .findViewById(R.id.iv_first_image);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_bianji = (TextView) view.findViewById(R.id.tv_bianji);
            holder.iv_tiezi_shouchang = (ImageView) view
                    .findViewById(R.id.iv_tiezi_shouchang);
            holder.ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            holder.tv_share_number = (TextView) view
                    .findViewById(R.id.tv_share_number);
            holder.ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
            holder.tv_zan_number = (TextView) view
                    .findViewById(R.id.tv_zan_number);
            holder.ll_shoucang = (LinearLayout) view
                    .findViewById(R.id.ll_shouchang);
            holder.tv_sc_number = (TextView) view.findViewById(R.id.tv_sc_number);
            holder.ll_jianju = (LinearLayout) view.findViewById(R.id.ll_jianju);
            holder.ll_bianji = (LinearLayout) view.findViewById(R.id.ll_bianji);
            // Width and height are both set to the screen width, making the main image square.
            holder.iv_first_image.getLayoutParams().width = width;
            holder.iv_first_image.getLayoutParams().height = width;
            // The last row hides ll_jianju. Example: with 5 rows, only position 4 hides it.
            if (position == goodList.size() - 1) {
                holder.ll_jianju.setVisibility(View.GONE);
            } else {
                holder.ll_jianju.setVisibility(View.VISIBLE);
            }
            final ScGoodsInfo info = (ScGoodsInfo) goodList.get(position);
            // A brand that is empty or the literal text null hides the ll_bianji block.
            if (info.getBrand().equals("") || info.getBrand().equals("null")) {
                holder.ll_bianji.setVisibility(View.GONE);
            } else {
                holder.ll_bianji.setVisibility(View.VISIBLE);
            }
            holder.iv_tiezi_shouchang
                    .setImageResource(R.drawable.star_shouchang);
            // Tagging each image view with its url lets the async callbacks find the view that
            // still shows that url through findViewWithTag; a recycled view has been retagged, so
            // a late image for its old url finds no view.
            holder.fensi_image.setTag(info.getAvatar());
            // The placeholder is set before loading so a recycled row does not keep the previous
            // row's picture.
            holder.fensi_image.setImageResource(R.drawable.img_touxiang);
            System.out.println("info.getAvator==========="+info.getAvatar());
            holder.fensi_name.setText(info.getFans_member_name());
            holder.iv_first_image.setTag(info.getImage());
            holder.iv_first_image
                    .setImageResource(R.drawable.backgroud_picture1);
            holder.tv_content.setText(info.getTitle());
            holder.tv_bianji.setText(info.getBrand());
            holder.tv_share_number.setText(info.getShare_num());
            holder.tv_zan_number.setText(info.getPraise_num());
            holder.tv_sc_number.setText(info.getFav_num());

            // The callback finds the target by tag lookup in listView instead of using the view
            // passed in, so the bitmap lands only on a view still tagged with that url.
            imageLoader.displayImage(info.getAvatar(), holder.fensi_image, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            ImageView imageView = (ImageView) listView
                                    .findViewWithTag(imageUri);
                            if (imageView != null) {
                                imageView.setImageBitmap(loadedImage);
                                // After the bitmap is set, the tag is cleared, so this view no
                                // longer matches that url in later lookups.
                                imageView.setTag("");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

            // The main image goes through ImageDownloader instead, with the same tag lookup and
            // tag clearing in its success callback.
            mDownloader1.imageDownload(info.getImage(),
                    holder.iv_first_image, "/yiqi/dyj", getActivity(),
                    new OnImageDownload() {

                        @Override
                        public void onDownloadSucc(Bitmap bitmap,
                                                   String c_url, ImageView mimageView) {
                            ImageView imageView = (ImageView) listView
                                    .findViewWithTag(c_url);
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag("");
                            }

                        }
                    });

            holder.ll_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's share fields are copied into MainActivity's static fields, which
                    // the buttons wired in show pass to shareWeb; source "fans" and the goods id
                    // go along with them.
                    ShareInfo shareinfo = new ShareInfo();
                    shareinfo.setShare_desc(info.getShare_desc());
                    shareinfo.setShare_image(info.getShare_image());
                    shareinfo.setShare_title(info.getShare_title());
                    shareinfo.setShare_url(info.getShare_url());
                    MainActivity.info = shareinfo;
                    MainActivity.sharelocal = 1;
                    MainActivity.source = "fans";
                    MainActivity.source_id = info.getGoods_id();
                    show();
                }
            });

            holder.ll_shoucang.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(getNetConnection()){
                        // The goods id is captured now; the reply removes the row with that id.
                        deletescThread  dst = new deletescThread(info.getGoods_id(),position);
                        dst.start();
                    }else{
                        Toast.makeText(getActivity(), "请查看您的网络是否已连接!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.ll_zan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(getNetConnection()){
                        // The goods id and the bound position are captured now; the position comes
                        // back as arg1 in message 37.
                        addzanThread azt = new addzanThread(info.getGoods_id(),position);
                        azt.start();
                    }else{
                        Toast.makeText(getActivity(), "请查看您的网络是否已连接!",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            return view;
        }

    }

    class GoodHodler {
        CircularImage fensi_image;
        TextView fensi_name;
        ImageView iv_first_image;
        TextView tv_content;
        TextView tv_bianji;
        ImageView iv_tiezi_shouchang;
        LinearLayout ll_share;
        TextView tv_share_number;
        LinearLayout ll_zan;
        TextView tv_zan_number;
        LinearLayout ll_shoucang;
        TextView tv_sc_number;
        LinearLayout ll_jianju;
        LinearLayout ll_bianji;
    }

    /**
     * Fetches the first page of favourites and posts the reply as code 4, or code 5 on any
     * exception.
     */
    private class StarThread extends Thread {

        public StarThread() {
            // The constructor runs on the calling thread, so userid is refreshed before the
            // request starts.
            userid=judgesex.judgeUserId();
        }

        @Override
        public void run() {
            // super.run does nothing here, since this Thread subclass is created without a
            // Runnable.
            super.run();
            try {
                JSONObject json = new JSONObject();
                // The first page is always page "1" with an empty timestamp, whatever page and
                // maxtime hold.
                json.put("page", "1");
                json.put("page_size", "10");
                json.put("timestamp", "");
                json.put("member_id", userid);
                json.put("type", "1");
                HasSdk.setPublicfragment("favorite_list",json,getActivity());
                String jsonData = HttpConBase.getJsonByPost(getResources()
                        .getString(R.string.appurl), json.toString(), "utf-8");

                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = jsonData;
                hd.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                hd.sendEmptyMessage(5);

            }
        }
    }

    /**
     * Posts a like for one goods id under the action add_praise and reports code 37 with the
     * position, or code 38 on any exception.
     */
    private class addzanThread extends Thread {
        String id;
        int position;

        public addzanThread(String id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        public void run() {
            super.run();
            try {
                JSONObject json = new JSONObject();
                // The goods id goes under the key "id", and the member comes from the shared
                // userid field.
                json.put("id", id);
                json.put("member_id", userid);
                HasSdk.setPublicfragment("add_praise",json,getActivity());
                String jsonData = HttpConBase.getJsonByPost(getResources()
                        .getString(R.string.appurl), json.toString(), "utf-8");

                Message msg = Message.obtain();
                msg.what = 37;
                msg.obj = jsonData;
                msg.arg1 = position;
                hd.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                hd.sendEmptyMessage(38);
            }
        }
    }

    /**
     * Removes one goods id from favorites and posts the reply as message 24 with the id in its
     * data, or 23 on failure.
     */
    private class deletescThread extends Thread {

        String id;
        int position;

        public deletescThread(String id, int position) {
            this.id = id;
            this.position = position;
        }
        @Override
        public void run() {
            super.run();
            try {
                JSONObject json = new JSONObject();
                // A single id goes under goods_ids, with type "1", the same type the list requests
                // send.
                json.put("goods_ids", id);
                json.put("type", "1");
                json.put("member_id", userid);
                HasSdk.setPublicfragment("del_favorite",json,getActivity());
                String jsonData = HttpConBase.getJsonByPost(getResources()
                        .getString(R.string.appurl), json.toString(), "utf-8");

                Message msg = Message.obtain();
                msg.what = 24;
                msg.obj = jsonData;
                // getData creates the message's Bundle when needed; the id carried in it lets code
                // 24 match rows by id.
                msg.getData().putString("id", id);
                hd.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                hd.sendEmptyMessage(23);

            }
        }
    }

    /**
     * Assigned in the MyAdapter constructor, so it is null until the first adapter is built.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Created lazily by the first getView call and reused for every later row.
     */
    ImageDownloader mDownloader1;

    /*********************** 分享面板 *****************************************/

    /**
     * 执行授权,获取用户信息
     *
     * @param platform
     *            平台名称
     */

    public boolean authorize(String platform, PlatformActionListener pl) {
        // 初始化ShareSDK
        ShareSDK.initSDK(getActivity());
        // 获取平台对象
        Platform plat = ShareSDK.getPlatform(platform);
        // 清除所有授权信息，为了能够重新获取用户资料
        plat.getDb().removeAccount();
        // 授权回调
        plat.setPlatformActionListener(pl);
        // 执行认证,获取用户信息
        plat.showUser(null);

        // Always returns true; the outcome of authorization arrives only through pl's callbacks.
        return true;
    };

    /**
     * Does nothing while dg is showing; otherwise it inflates the share layout again, sizes it,
     * wires the close button and five platform buttons, and shows the panel.
     */
    public void show() {
        if (!dg.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(
                    R.layout.share, null);// 得到加载view
            // The panel is 300 by 350 dp, converted to pixels through MainActivity.dip2px.
            dg.setContentView(v, new ViewGroup.LayoutParams(
                    MainActivity.dip2px(getActivity(), 300), MainActivity
                    .dip2px(getActivity(), 350)));// 设置布局

            v.findViewById(R.id.close).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dg.dismiss();
                        }
                    });
            // Each platform button passes MainActivity.info, which the row's share click set just
            // before show was called.
            v.findViewById(R.id.WEIXIN).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareWeb(Wechat.NAME, MainActivity.info);
                        }
                    });

            v.findViewById(R.id.WEIXINPENGYOU).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareWeb(WechatMoments.NAME, MainActivity.info);
                        }
                    });

            v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareWeb(QQ.NAME, MainActivity.info);
                }
            });

            v.findViewById(R.id.QQZONE).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareWeb(QZone.NAME, MainActivity.info);
                        }
                    });

            v.findViewById(R.id.weibo).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareWeb(SinaWeibo.NAME, MainActivity.info);
                        }
                    });
            // dg stays open while sharing; it is closed by the close button or by message 100.
            dg.show();
        }
    }

    /**
     * pd is shown only when it is not already visible, so repeated share taps do not stack
     * dialogs.
     */
    public void showLoding() {
        if (!pd.isShowing()) {
            pd.setMessage("正在加载,请稍后...");
            pd.show();
        }
    }

    public void shareWeb(String platform, final ShareInfo good) {
        ShareSDK.initSDK(getActivity());
        Platform plat = ShareSDK.getPlatform(platform);
        showLoding();
        // Platforms other than Wechat and WechatMoments must hold a valid authorization; otherwise
        // authorize runs and its onComplete calls shareWeb again. Example: an unauthorized QQ tap
        // authorizes, then the second call finds plat valid and shares.
        if (!plat.isValid() && !platform.equals(Wechat.NAME)&& !platform.equals(WechatMoments.NAME)) {
            authorize(platform, new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action,
                                    Throwable t) {
                    // A failed or cancelled authorization closes only pd; dg stays open for
                    // another choice.
                    pd.dismiss();
                }

                @Override
                public void onComplete(final Platform platform, int action,
                                       HashMap<String, Object> res) {
                    shareWeb(platform.getName(), good);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    pd.dismiss();
                }
            });
        } else {
            String title = good.getShare_title();
            String msg = good.getShare_desc();
            String url = good.getShare_url();
            String icon = good.getShare_image();
            Platform.ShareParams sp = new Platform.ShareParams();
            // Weibo gets the title and description joined by CRLF; ShareWeibo then appends the
            // url, so all three go in the text.
            if (platform.equals(SinaWeibo.NAME)) {
                ShareWeibo(sp, (title + "\r\n" + msg), url, icon);
            } else if (platform.equals(QQ.NAME)) {
                ShareQQ(sp, title, msg, url, icon);
            } else if (platform.equals(QZone.NAME)) {
                ShareQZone(sp, title, msg, url, icon);
            } else if (platform.equals(Wechat.NAME)
                    || platform.equals(WechatMoments.NAME)) {
                // Wechat and WechatMoments share one set of parameters, as a web page card.
                ShareWechat(sp, title, msg, url, icon);
            }
            // The fragment's own callbacks receive the share result: code 100 on success, and only
            // pd closed on error or cancel.
            plat.setPlatformActionListener(this);
            plat.share(sp);
        }
    }

    public void ShareWeibo(Platform.ShareParams sp, String text,
                           String titleUrl, String imgUrl) {
        sp.setImageUrl(imgUrl);
        // Example: title "A", description "B" and url U give the text "A\r\nB\r\nU", with the
        // image url set separately.
        sp.setText(text + "\r\n" + titleUrl);
    }

    private void ShareWechat(Platform.ShareParams sp, String title, String text,
                             String titleUrl, String imgUrl) {
        // SHARE_WEBPAGE makes the url the card's link, with title, text and image around it.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setUrl(titleUrl);
        sp.setImageUrl(imgUrl);
        sp.setText(text);
    }

    private void ShareQZone(Platform.ShareParams sp, String title, String text,
                            String titleUrl, String imgUrl) {
        // QZone and QQ receive the same fields, with the url set as the title's link.
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl); // 标题的超链接
        sp.setImageUrl(imgUrl);
        sp.setText(text);
    }

    private void ShareQQ(Platform.ShareParams sp, String title, String text,
                         String titleUrl, String imgUrl) {
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl); // 标题的超链接
        sp.setImageUrl(imgUrl);
        sp.setText(text);
    }

    public boolean getNetConnection() {

        // Delegates to isConnectInternet; every request path here checks it before starting a
        // thread.
        return isConnectInternet();
    }

    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which gives false.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Cancelling a share closes only pd; dg stays open so another platform can be picked.
        pd.dismiss();

    }

    @Override
    public void onComplete(Platform arg0, int arg1,
                           HashMap<String, Object> arg2) {
        // The work is posted to hd, whose code 100 branch closes pd and dg and shows the success
        // toast.
        hd.sendEmptyMessage(100);

    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        // A share error closes only pd and shows no message; dg stays open.
        pd.dismiss();

    }

}
