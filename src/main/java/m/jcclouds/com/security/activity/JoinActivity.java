/*
 * Collects a service provider's join application and posts it: seven text fields, a city chosen in
 * a two-level region picker, the products checked for cities, and two uploaded images. The region
 * list is fetched on the first tap of the city field (handled as reqType 9), and then the picker
 * opens. Choosing a city requests that city's products (reqType 10), which are stored in products
 * under the region id that is also kept as the city field's tag; the list callbacks in onCallback
 * read from it. Images picked in PhotoActivity are uploaded (reqType 18) behind one shared
 * progress dialog, and the returned server paths fill url_logo and url_company. updateSubmit runs
 * after every change so submit stays disabled until all data is present; a successful submit
 * (reqType 19) posts an event and closes the screen.
 */
package m.jcclouds.com.security.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.JcPickerView;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.ProgressHelper;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.EventBus;

@StatusPadding(value = R.id.ll_title,dark = false)
public class JoinActivity extends RestActivity implements View.OnClickListener,JcRecyclerview.CallbackRcy,TextWatcher{
    /**
     * Request codes for PhotoActivity; onActivityResult uses them to tell which image the returned
     * path belongs to.
     */
    private final int REQ_IMAGE_LOGO = 1;
    private final int REQ_IMAGE_COMPANY = 2;
    private ImageView title_left,iv_logo,iv_company;
    private TextView  title_center,tv_right,tv_submit;
    private ImageView title_right;
    private EditText et_companyName,et_companyFullName,et_lawer,et_linkman,et_linktel,et_companyAddr,et_companyDscr,et_citychoose;
    private JcRecyclerview jcy_products;

    /**
     * Raw region list from the server; an empty list means it has not been loaded yet, and
     * dialogShowRegionList then requests it instead of opening the picker.
     */
    private ArrayList<HashMap> regionList = new ArrayList<>();//源数据
    /**
     * Product lists keyed by region id, each product map optionally carrying a Boolean "jcChoose"
     * checkbox state; lists for earlier chosen cities stay here and their checked items still
     * count in getProductIds.
     */
    private HashMap<String,ArrayList<HashMap>> products = new HashMap<>();
    /**
     * path_* is the local file picked in PhotoActivity and shown in the image view; url_* is the
     * server path from the upload response and is what gets submitted.
     */
    private String path_logo,url_logo,path_company,url_company;
    /**
     * regionFirst holds the region_type "1" entries; regionSecond is parallel to it, so index i
     * holds the cities of regionFirst[i] and picker indices map straight into both lists.
     */
    private ArrayList<HashMap> regionFirst = new ArrayList<>();//一级国家，二级城市
    private ArrayList<ArrayList<HashMap>> regionSecond = new ArrayList<>();
    /**
     * One listener serves both uploads, so at most one progress dialog exists at a time.
     */
    private ProgressListener listener = new ProgressListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.join));


        et_companyName = (EditText) findViewById(R.id.et_companyName);
        et_companyFullName = (EditText) findViewById(R.id.et_companyFullName);
        et_lawer = (EditText) findViewById(R.id.et_lawer);
        et_linkman = (EditText) findViewById(R.id.et_linkman);
        et_linktel = (EditText) findViewById(R.id.et_linktel);
        et_companyAddr = (EditText) findViewById(R.id.et_companyAddr);
        et_companyDscr = (EditText) findViewById(R.id.et_companyDscr);
        et_citychoose = (EditText) findViewById(R.id.et_citychoose);
        et_citychoose.setOnClickListener(this);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_company = (ImageView) findViewById(R.id.iv_company);
        iv_logo.setOnClickListener(this);
        iv_company.setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        et_companyName.addTextChangedListener(this);
        et_companyFullName.addTextChangedListener(this);
        et_lawer.addTextChangedListener(this);
        et_linkman.addTextChangedListener(this);
        et_linktel.addTextChangedListener(this);
        et_companyAddr.addTextChangedListener(this);
        et_companyDscr.addTextChangedListener(this);

        jcy_products = (JcRecyclerview) findViewById(R.id.jcy_products);
        int[][] lays = {
            {R.layout.item_product,1},
        };
        jcy_products.setViewLayout(this,lays,1);

        // No city tag is set yet, so the product list starts hidden and submit starts disabled.
        updateProducts();
        updateSubmit();
    }

    /**
     * Walks every region's list, not only the current city, and joins the ids of checked products
     * with commas. For checked ids "a" and "b" the loop builds ",a,b" and the substring drops the
     * leading comma, giving "a,b"; with nothing checked it returns "". The order follows HashMap
     * iteration.
     */
    private String getProductIds()
    {
        String productIds = "";
        Iterator<Map.Entry<String,ArrayList<HashMap>>> iter = products.entrySet().iterator();
        while (iter.hasNext())
        {
            ArrayList<HashMap> productList = iter.next().getValue();
            for(HashMap p:productList)
            {
                Boolean jcChoose = (Boolean) p.get("jcChoose");
                if(jcChoose != null && jcChoose)
                {
                    String id = (String) p.get("region_product_id");
                    productIds += "," + id;
                }
            }
        }
        if(!TextUtils.isEmpty(productIds))
            productIds = productIds.substring(1);
        return productIds;
    }

    /**
     * Submit is enabled only when all seven text fields are non-empty, at least one product is
     * checked and both uploads have returned a server path; the city field is not tested on its
     * own because a checked product can exist only after a city's products were loaded.
     */
    private void updateSubmit()
    {
        if(TextUtils.isEmpty(et_companyName.getText())
            || TextUtils.isEmpty(et_companyFullName.getText())
            || TextUtils.isEmpty(et_lawer.getText())
            || TextUtils.isEmpty(et_linkman.getText())
            || TextUtils.isEmpty(et_linktel.getText())
            || TextUtils.isEmpty(et_companyAddr.getText())
            || TextUtils.isEmpty(et_companyDscr.getText())
            || TextUtils.isEmpty(getProductIds())
            || TextUtils.isEmpty(url_logo)
            || TextUtils.isEmpty(url_company)
            )
        {
            tv_submit.setEnabled(false);
        }
        else
        {
            tv_submit.setEnabled(true);
        }
    }

    /**
     * Hides the list when no city is chosen or the chosen city has no products; the tag is set in
     * dataCallBack just before the matching products.put, so the lookup finds a list.
     */
    private void updateProducts()
    {
        Object region_id = et_citychoose.getTag();
        if(region_id == null)
            jcy_products.setVisibility(View.GONE);
        else
            jcy_products.setVisibility(products.get(region_id).size() == 0?View.GONE:View.VISIBLE);
    }

    //地区显示仅限到城市
    private void dialogShowRegionList()
    {
        if(regionList.size() == 0)
        {//获取省市区列表
            addFlag(RestApi.region_get());
        }
        else
        {//地区显示
            List<String> first = new ArrayList<>();
            List<List<String>> second = new ArrayList<>();
            for(HashMap map : regionFirst)
                first.add(map.get("region_name").toString());
            for(ArrayList<HashMap> country:regionSecond)
            {
                ArrayList<String> tmp = new ArrayList<>();
                for(HashMap map : country)
                    tmp.add(map.get("region_name").toString());
                second.add(tmp);
            }
            // With no region_type "1" entries the picker is not shown.
            if(first.size() > 0)
            {
                JcPickerView.optionPicker(this, first, second, null, 0, 0, 0, new JcPickerView.OptionsSelect() {
                    @Override
                    public void onSelected(int i, int i1, int i2) {
                        // i indexes the country and i1 the city within regionSecond; the callback
                        // reads region_name and region_id from the request params to label the
                        // field.
                        HashMap hm = regionSecond.get(i).get(i1);
                        addFlag(RestApi.productList_get((String) hm.get("region_id"),hm));
                    }
                });
            }
        }
    }

    //region数据处理
    private void regionListHandle()
    {
        regionFirst.clear();
        regionSecond.clear();
        for(HashMap region : regionList)
        {
            if(region.get("region_type").equals("1"))
            {
                regionFirst.add(region);
            }
        }
        for(HashMap regionCountry : regionFirst)
        {
            ArrayList<HashMap> tmp = new ArrayList<>();
            for(HashMap regionCity: regionList)
            {
                if(regionCity.get("region_type").equals("2") && regionCity.get("region_id").toString().startsWith(regionCountry.get("region_id").toString()))
                    tmp.add(regionCity);
            }
            regionSecond.add(tmp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick leaves the previous image and URL as they
        // were.
        if(resultCode == Activity.RESULT_OK)
        {
            if(REQ_IMAGE_LOGO == requestCode)
            {
                path_logo = data.getStringExtra("path");
                // The dialog is opened before the request so progress updates have a dialog to
                // fill.
                listener.start();
                // The 0 or 1 passed to uploadFile comes back as restNotify.params and selects the
                // logo or the license branch in dataCallBack.
                addFlag(RestApi.uploadFile(path_logo,0,listener),0);
            }
            else if(REQ_IMAGE_COMPANY == requestCode)
            {
                path_company = data.getStringExtra("path");
                listener.start();
                addFlag(RestApi.uploadFile(path_company,1,listener),1);
            }
        }
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        // Any exception while reading a response turns the result into 0 with null extraData, so
        // the failure branch below shows an error toast.
        if(restNotify.result == 1)
        {//数据成功返回了
            try{
                if(9 == restNotify.reqType)
                {//地区列表
                    ArrayList<HashMap> data = (ArrayList<HashMap>) ((HashMap)restNotify.extraData).get("data");
                    regionList.clear();
                    regionList.addAll(data);
                    regionListHandle();
                    // The size check keeps an empty response from calling dialogShowRegionList,
                    // which would request the list again and repeat without end.
                    if(regionList.size() > 0) dialogShowRegionList();
                }
                else if(10 == restNotify.reqType)
                {//地区产品列表
                    String region_name = (String) ((HashMap)restNotify.params).get("region_name");
                    String region_id = (String) ((HashMap)restNotify.params).get("region_id");
                    et_citychoose.setText(region_name);
                    // The tag becomes the current region key that updateProducts, updateSubmit and
                    // onCallback use to find the list.
                    et_citychoose.setTag(region_id);
                    ArrayList<HashMap> data = (ArrayList<HashMap>) ((HashMap)restNotify.extraData).get("data");

                    // Re-picking a city already loaded copies jcChoose from the old list onto the
                    // new one by matching region_product_id, so earlier checks survive; products
                    // missing from the old list start unchecked.
                    ArrayList<HashMap> old = products.get(region_id);
                    if(old != null)
                    {
                        for(HashMap hmnew : data)
                            for(HashMap hmold : old)
                            {
                                if(hmnew.get("region_product_id").equals(hmold.get("region_product_id")))
                                {
                                    hmnew.put("jcChoose",hmold.get("jcChoose"));
                                    break;
                                }
                            }
                    }
                    products.put(region_id,data);
                    updateProducts();
                    updateSubmit();
                    // Refreshed after products.put so the adapter counts and binds from the new
                    // list.
                    jcy_products.getAdapter().notifyDataSetChanged();
                }
                else if(18 == restNotify.reqType)
                {//文件上传
                    int pathType = (int) restNotify.params;
                    HashMap data = (HashMap) restNotify.extraData;
                    if(pathType == 0)
                    {//服务商logo
                        url_logo = (String) data.get("file_path");
                        // loadImage receives only the view, so the local path is handed over
                        // through its tag.
                        iv_logo.setTag(path_logo);
                        ImageLoaderNet.getInstance().loadImage(iv_logo);

                        // After an upload the parent's background is cleared and its first child
                        // is hidden, so the uploaded image replaces the placeholder.
                        ViewGroup parent = (ViewGroup) iv_logo.getParent();
                        parent.setBackground(null);
                        parent.getChildAt(0).setVisibility(View.GONE);

                        updateSubmit();
                    }
                    else if(pathType == 1)
                    {//营业执照
                        url_company = (String) data.get("file_path");
                        iv_company.setTag(path_company);
                        ImageLoaderNet.getInstance().loadImage(iv_company);

                        ViewGroup parent = (ViewGroup) iv_company.getParent();
                        parent.setBackground(null);
                        parent.getChildAt(0).setVisibility(View.GONE);

                        updateSubmit();
                    }
                }
                else if(19 == restNotify.reqType)
                {//入驻提交
                    // Notifies EventBus subscribers of CN_JOIN_CHANGE before the screen closes.
                    EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_JOIN_CHANGE));
                    JcToastUtils.show(getString(R.string.joinSubmit)+getString(R.string.success));
                    JoinActivity.this.finish();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                restNotify.result = 0;
                restNotify.extraData = null;
            }
        }
        // Not an else branch, so it also reports failures set by the catch block above.
        if(restNotify.result == 0)
        {//数据返回失败
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }

        // The upload dialog is dismissed whether the upload succeeded or failed.
        if(18 == restNotify.reqType)
        {
            listener.end();
        }
    }

    /**
     * Type 0 sets up a holder's checkbox, type 5 returns the item count and type 1 binds an item;
     * the return value matters only for type 5.
     */
    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        if(type == 0)
        {
            ((CheckBox)holder.tv[0]).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object region_id = et_citychoose.getTag();
                    if(region_id == null) return;
                    int pos = (int) buttonView.getTag();
                    products.get(region_id).get(pos).put("jcChoose",isChecked);
                    updateSubmit();
                }
            });
        }
        else if(type == 5)
        {//数据总量
            Object region_id = et_citychoose.getTag();
            return region_id == null?0:products.get(region_id).size();
        }
        else if(type == 1)
        {//数据显示
            Object region_id = et_citychoose.getTag();
            if(region_id != null)
            {
                // The tag is set before setChecked, so a listener call fired during binding writes
                // to this position and not the holder's previous one.
                holder.tv[0].setTag(position);
                holder.tv[0].setText((String) products.get(region_id).get(position).get("product_name"));
                Boolean jcChoose = (Boolean) products.get(region_id).get(position).get("jcChoose");
                ((CheckBox) holder.tv[0]).setChecked(jcChoose == null?false:jcChoose);
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_citychoose:
                dialogShowRegionList();
                break;
            case R.id.iv_logo:
                startActivityForResult(new Intent(this,PhotoActivity.class),REQ_IMAGE_LOGO);
                break;
            case R.id.iv_company:
                startActivityForResult(new Intent(this,PhotoActivity.class),REQ_IMAGE_COMPANY);
                break;

            case R.id.tv_submit:
                // The button is enabled only after updateSubmit has checked these values.
                String servicer_name = et_companyName.getText().toString();//服务商名称,
                String servicer_fullname = et_companyFullName.getText().toString();//服务商全称（营业执照上的）,
                String lawer = et_lawer.getText().toString();//法人姓名,
                String linkman = et_linkman.getText().toString();//联系人姓名,
                String linktel = et_linktel.getText().toString();//联系电话,
                String address = et_companyAddr.getText().toString();//公司地址,
                String thumb = url_logo;//logo,
                String servicer_dscr = et_companyDscr.getText().toString();//公司简介,
                String business_license = url_company;//营业执照,
                String region_product_ids = getProductIds();//产品范围（region_product_id），多个以，分隔

                addFlag(RestApi.join_post(servicer_name,servicer_fullname,lawer,linkman,linktel,address,thumb,servicer_dscr,business_license,region_product_ids));
                break;
            case R.id.title_left:
                this.finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit of a watched field re-evaluates whether submit is allowed.
        updateSubmit();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Wraps one ProgressDialog: start creates and shows it only if none exists, and end dismisses
     * it and clears the field so the next upload gets a fresh dialog.
     */
    private class ProgressListener extends ProgressHelper.UIProgressRequestListener
    {
        /**
         * Null whenever no upload is running.
         */
        private ProgressDialog pd;
        @Override
        public void onUIRequestProgress(long bytesRead, long contentLength, boolean done) {
            // Progress is ignored when the activity's valid flag is false or no dialog exists.
            if(JoinActivity.this.valid && pd != null)
            {
                pd.setMax((int) contentLength);
                pd.setProgress((int) bytesRead);
            }
        }

        public void start()
        {
            if(pd == null)
            {
                pd = new ProgressDialog(JoinActivity.this);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setMessage(getString(R.string.upload));
                pd.setCancelable(false);
                pd.show();
            }
        }

        public void end()
        {
            if(pd != null)
            {
                pd.dismiss();
                pd = null;
            }
        }
    }
}
