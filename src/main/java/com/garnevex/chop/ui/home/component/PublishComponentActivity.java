/*
 * Collects the fields of a component listing and submits it through ComponentPublisher, either as
 * a new listing or as an edit of a ComponentDetails passed in the intent. Each row click opens an
 * input or picker screen with its own request code, and onActivityResult routes the reply by that
 * code into both the visible TextView and the shared componentDetails model. submitComponent
 * checks the TextViews in a fixed order, attaches picked photo paths and removed image ids to the
 * model, hands it to the publisher and disables the button until onStoreChanged reports success or
 * failure. The store id read from the intent decides whether a success moves on to that store's
 * product list.
 */
package com.garnevex.chop.ui.home.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.model.dictionnary.ComponentCategory;
import com.garnevex.chop.ui.BrandActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.myProductManager.MyProductManageActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid.DeliverySender;

import app.bid2.ComponentPublisher;
import app.bid2.BasePresenter;

import app.chop.helper.PublishPhotoPicker;
import app.chop.helper.DetailPhotoPicker;

import app.util.ActivityIntents;
import app.util.SelectionPopup;

import app.util2.ToastUtil;

import app.constants.IndexValues;

public class PublishComponentActivity extends BaseFluxActivity implements View.OnClickListener {

    /**
     * Model that every input result writes into and that submitComponent sends; it starts empty
     * and is replaced whole by fillFromIntent when editing.
     */
    private ComponentDetails componentDetails;

    private TopTitleView titleView;
    private ComponentPublisher publishPresenter;
    private TextView originalText;
    private TextView categoryText;

    private TextView nameText;
    private TextView priceText;
    private TextView quantityText;

    private TextView infoText;

    private TextView oemText;
    private TextView brandText;
    private TextView pendingText;
    private Button publishButton;

    private PublishPhotoPicker pictureHelper;
    /**
     * Store id from the intent, or from the parceled details when editing; 0 means no store, and
     * then onStoreChanged does not navigate after a success.
     */
    private int storeId;

    /**
     * Only created by fillFromIntent when the edited listing already has images, so null here
     * means there are no existing photos to count or remove.
     */
    private DetailPhotoPicker photoAdapter;

    private DeliverySender deliverySender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_component2);
        // The picker receives savedInstanceState here and writes its state back in
        // onSaveInstanceState, so picked photos survive a recreation of the activity.
        pictureHelper = new PublishPhotoPicker(this, savedInstanceState);
        componentDetails = new ComponentDetails();
        deliverySender = new DeliverySender(dispatcher);

        publishPresenter = new ComponentPublisher(this);
        // initViews must run before fillFromIntent, which writes into the TextViews it looks up.
        initViews();
        // readStoreId runs on the fresh empty model; if fillFromIntent then swaps in a parceled
        // model, storeId is taken again from that model instead.
        readStoreId();
        fillFromIntent();
    }

    private void readStoreId() {
        // The int extra defaults to 0; only a nonzero value is copied into the model, as a string.
        storeId = getIntent().getIntExtra("INTENT_TYPE", 0);
        if (storeId != 0 )
            componentDetails.setStoreId(String.valueOf(storeId));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pictureHelper.saveState(outState);
    }

    private void initViews() {
        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        // The existing-photo area stays hidden until fillFromIntent finds images to show.
        findView(R.id.ll_photo).setVisibility(View.GONE);
        originalText = (TextView) findView(R.id.tv_original);
        // The origin row starts with the second-hand text, so the first check in submitComponent
        // passes even before the user picks an origin.
        originalText.setText(getString(R.string.sourSecondHand));
        categoryText = (TextView) findView(R.id.tv_category);
        nameText = (TextView) findView(R.id.tv_name);
        priceText = (TextView) findView(R.id.tv_price);
        quantityText = (TextView) findView(R.id.tv_quantity);
        infoText = (TextView) findViewAndSetListener(R.id.tv_info, this);
        oemText = (TextView) findViewAndSetListener(R.id.tv_oem, this);
        brandText = (TextView) findView(R.id.tv_brand);
        pendingText = (TextView) findView(R.id.tv_pending);
        publishButton = (Button) findViewAndSetListener(R.id.ok_publish,this);
        pictureHelper.bind(findView(R.id.ll_picture));
        findView(R.id.rl_original).setOnClickListener(this);
        findView(R.id.rl_category).setOnClickListener(this);
        findView(R.id.rl_name).setOnClickListener(this);
        findView(R.id.rl_price).setOnClickListener(this);
        findView(R.id.rl_quantity).setOnClickListener(this);
        findView(R.id.rl_describe).setOnClickListener(this);
        findView(R.id.rl_oem).setOnClickListener(this);
        findView(R.id.rl_brand).setOnClickListener(this);
        findView(R.id.rl_pending).setOnClickListener(this);
    }

    private void fillFromIntent() {
        // Edit mode: the parceled ComponentDetails replaces the model and every row is filled from
        // it.
        if (getIntent().hasExtra("INTENT_TYPE_PAR"))
            if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") != null) {
                componentDetails = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
                if (componentDetails != null) {
                    // The parceled store id must be a numeric string, since Integer.parseInt
                    // throws NumberFormatException on null or non-digit text.
                    storeId = Integer.parseInt(componentDetails.getStoreId());
                    // INDEX_DEFAULT shows as new and any other value as second-hand, matching how
                    // request 27 maps the two strings back.
                    if (componentDetails.getProductOriginal() == IndexValues.INDEX_DEFAULT)
                        originalText.setText(getString(R.string.sourceNew));
                    else
                        originalText.setText(getString(R.string.sourSecondHand));

                    categoryText.setText(componentDetails.getCategoryName());
                    nameText.setText(componentDetails.getName());
                    // The currency sign is shown only once a price exists, here or after request
                    // 20.
                    if (!TextUtils.isEmpty(componentDetails.getPrice())){
                        findView(R.id.tv_price_sign).setVisibility(View.VISIBLE);
                        priceText.setText(componentDetails.getPrice());
                    }
                    if (!TextUtils.isEmpty(componentDetails.getOemCode()))
                        oemText.setText(componentDetails.getOemCode());
                    if (!TextUtils.isEmpty(componentDetails.getBrandName()))
                        brandText.setText(componentDetails.getBrandName());
                    // Appending "" turns the int quantity into text; a quantity of 0 shows as "0",
                    // so the quantity check in submitComponent passes.
                    quantityText.setText(componentDetails.getQuantity() + "");
                    infoText.setText(componentDetails.getInfo());
                    // Pending status 1 shows yes; every other value shows no.
                    pendingText.setText(componentDetails.getPendingStatus() == 1 ? R.string.yes : R.string.no);

                    //显示图片
                    if (componentDetails.getImageInfoList() != null && componentDetails.getImageInfoList().size() > 0) {
                        findView(R.id.ll_photo).setVisibility(View.VISIBLE);
                        photoAdapter = new DetailPhotoPicker(this);
                        photoAdapter.bind(findView(R.id.ll_photo), componentDetails.getImageInfoList());
                    }
                }
            }
    }


    @Override
    public void onStoreChanged(Object result) {
        // Only ComponentMessage results are handled; any other store result is ignored.
        if (result instanceof ComponentPublisher.ComponentMessage) {
            ComponentPublisher.ComponentMessage publishResult = (ComponentPublisher.ComponentMessage) result;
            // Both outcomes re-enable the button that submitComponent disabled; only a success
            // with a nonzero storeId leaves the screen, opening that store's product list and
            // finishing.
            if ("TYPE_SUCCESS".equals(publishResult.getType())) {
                publishButton.setEnabled(true);
                if (storeId != 0 ) {
                    //跳转到列表
                    MyProductManageActivity.start(this, storeId);
                    finish();
                }
            } else if ("TYPE_FAILED".equals(publishResult.getType()))
                publishButton.setEnabled(true);
        }
    }

    @Override
    public BasePresenter getStore() {
        return publishPresenter;
    }

    @Override
    public void onClick(View v) {

        // Each branch maps a clicked row to the screen that edits it; the int passed to openInput
        // or startActivityForResult is the request code that onActivityResult later matches.
        if (v.getId() == R.id.btn_left) {
            finish();

        } else if (v.getId() == R.id.rl_original) {//原装或二手
            openInput(originalText.getText().toString(), "ORIGINAL", 27);

        } else if (v.getId() == R.id.rl_category) {//零件类别选择
            startActivityForResult(new Intent(this, ComponentCategoryActivity.class), 4);

        } else if (v.getId() == R.id.rl_name) {//零件名称
            openInput(nameText.getText().toString(), "COMPONENT_NAME", 26);

        } else if (v.getId() == R.id.rl_price) {//零件价格
            openInput(priceText.getText().toString(), "PRICE", 20);

        } else if (v.getId() == R.id.rl_quantity) {//数量
            openInput(quantityText.getText().toString(), "NUM", 21);

        } else if (v.getId() == R.id.rl_describe || v.getId() == R.id.tv_info) {//描述
            openInput(infoText.getText().toString(), "DESCRIBE_COMPONENT", 18);

        } else if (v.getId() == R.id.tv_oem || v.getId() == R.id.rl_oem) {//输入OEM编码
            openInput(oemText.getText().toString(), "OEM_CODE", 30);

        } else if (v.getId() == R.id.tv_brand || v.getId() == R.id.rl_brand) {//品牌
            Intent intent = new Intent(this, BrandActivity.class);
            // The brand picker is opened with extras 200 and 3 and answers under request code 11.
            intent.putExtra("INTENT_TYPE", 200);
            intent.putExtra("INTENT_CURRENT_INDEX", 3);
            ActivityIntents.startIntentForResult(this, intent, 11);

        } else if (v.getId() ==R.id.rl_pending) {

            // Two-option popup: index 0 shows yes and stores status 1, index 1 shows no and stores
            // 0.
            new SelectionPopup(this)
                    .showSelection(v, new String[]{getString(R.string.yes), getString(R.string.no)}, new SelectionPopup.SelectListener() {
                        @Override
                        public void onSelect(int index) {
                            if (index ==0){
                                pendingText.setText(R.string.yes);
                            }else if(index ==1){
                                pendingText.setText(R.string.no);
                            }
                            // Any index other than 0 stores 0, even one that matches neither text
                            // branch.
                            componentDetails.setPendingStatus(index==0?1:0);
                        }
                    });

        } else if (v.getId() == R.id.ok_publish) {
            // The network check runs before validation, so an offline tap only shows the error
            // toast.
            if (ToastUtil.isNetworkConnected(this))
                submitComponent();
            else
                ToastUtil.showToast(this, getString(R.string.common_loading_net_error));

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped, leaving both the text and the model unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                if (data != null) {
                    String result = data.getStringExtra("RESULT_CONTENT");
                    // The category reply carries the display text, the chosen id and a parceled
                    // ComponentCategory whose catId is read directly, so that parcel is expected
                    // to be present.
                    ComponentCategory category = data.getParcelableExtra("INTENT_TYPE_PAR");
                    componentDetails.setCategoryFid(category.getCatId());
                    componentDetails.setCategoryId(data.getIntExtra("RESULT_ID", 0));
                    categoryText.setText(result);
                }

            } else if (requestCode == 26) {
                if (data != null) {
                    nameText.setText(data.getStringExtra("RESULT_CONTENT"));
                    componentDetails.setName(data.getStringExtra("RESULT_CONTENT"));
                }

            } else if (requestCode == 20) {
                if (data != null) {
                    findView(R.id.tv_price_sign).setVisibility(View.VISIBLE);
                    priceText.setText(data.getStringExtra("RESULT_CONTENT"));
                    componentDetails.setPrice(data.getStringExtra("RESULT_CONTENT"));
                }

            } else if (requestCode == 21) {
                if (data != null) {
                    quantityText.setText(data.getStringExtra("RESULT_CONTENT"));
                    // The returned text must parse as an integer, as Integer.valueOf throws
                    // NumberFormatException otherwise; "3" stores 3.
                    componentDetails.setQuantity(Integer.valueOf(data.getStringExtra("RESULT_CONTENT")));
                }

            } else if (requestCode == 18) {
                if (data != null) {
                    infoText.setText(data.getStringExtra("RESULT_CONTENT"));
                    componentDetails.setInfo(data.getStringExtra("RESULT_CONTENT"));
                }
            } else if (requestCode == 8888) {
                // Photo picks are passed on even when data is null; the helper handles that case
                // itself.
                pictureHelper.onPhotosPicked(data);

            } else if (requestCode == 11) {
                if (data != null) {
                    // The brand reply is a NamedEntity whose name is shown and whose id goes into
                    // the model.
                    NamedEntity entity = data.getParcelableExtra("INTENT_TYPE_PAR");
                    brandText.setText(entity.getName());
                    componentDetails.setBrandId(entity.getId());
                }

            } else if (requestCode == 27) {
                if (data != null) {
                    String result = data.getStringExtra("RESULT_CONTENT");
                    if (!TextUtils.isEmpty(result)) {
                        originalText.setText(result);
                        // Only the two known strings change the model: new maps to INDEX_DEFAULT
                        // and second-hand to INDEX_START; any other text only updates the label.
                        if (result.equals(getString(R.string.sourceNew)))
                            componentDetails.setProductOriginal(IndexValues.INDEX_DEFAULT);
                        else if (result.equals(getString(R.string.sourSecondHand)))
                            componentDetails.setProductOriginal(IndexValues.INDEX_START);

                    }
                }

            } else if (requestCode == 30) {
                if (data != null) {
                    String result = data.getStringExtra("RESULT_CONTENT");
                    if (!TextUtils.isEmpty(result)) {
                        oemText.setText(result);
                        componentDetails.setOemCode(result);
                    } else {
                        oemText.setText("");
                        componentDetails.setOemCode("");
                    }
                }
            }
        }

    }

    /**
     * 打开输入界面
     */
    public void openInput(String string, String type, int resultCode) {
        // The prefilled value is put under "contant_type" only when non-empty, and the field kind
        // under "INTENT_TYPE"; the third parameter is passed as the request code that
        // onActivityResult switches on.
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(string))
            b.putString("contant_type", string);
        b.putString("INTENT_TYPE", type);
        ActivityIntents.startActivityWithBundle(this, InputActivity.class, resultCode, b);
    }


    /**
     * Validates origin, category, brand, name, price, quantity, then photos, stopping at the first
     * failure with its own toast; the text checks read the TextViews, not the model.
     */
    public void submitComponent() {
        if (TextUtils.isEmpty(originalText.getText())) {
            ToastUtil.showToast(this, getString(R.string.choice_component_original));

        } else if (TextUtils.isEmpty(categoryText.getText())) {
            ToastUtil.showToast(this, getString(R.string.choice_component_category));

        } else if (TextUtils.isEmpty(brandText.getText())) {
            ToastUtil.showToast(this, getString(R.string.choice_component_brand));

        } else if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.input_component_name));

        } else if (TextUtils.isEmpty(priceText.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.input_components_price));

        } else if (TextUtils.isEmpty(quantityText.getText().toString().trim())) {
            ToastUtil.showToast(this, getString(R.string.input_component_quantity));

        } else if (componentDetails.getProductId() == 0 && pictureHelper.getPhotoPaths().isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.choice_component_photo));
        } else {
            if (photoAdapter != null) {
                // Existing plus new photos must total 1 to 5: for example 3 existing and 3 new
                // give 6 and are rejected, and 0 plus 0 is rejected as no photo.
                int count = photoAdapter.getCount() + pictureHelper.getPhotoPaths().size();
                if (count > 5) {
                    ToastUtil.showToast(this, getString(R.string.picture_count));
                    return;

                } else if (count == 0) {
                    ToastUtil.showToast(this, getString(R.string.choice_component_photo));
                    return;
                }
            }
            // Ids of images removed from the existing set are attached only when there are any.
            if (photoAdapter != null && !photoAdapter.getRemovedIds().isEmpty()) {
                componentDetails.setDeleteImageId(photoAdapter.getRemovedIds());
            }
            componentDetails.setmPhotoList(pictureHelper.getPhotoPaths());
            publishPresenter.publishComponent(this, componentDetails);
            // The button stays disabled until onStoreChanged sees TYPE_SUCCESS or TYPE_FAILED,
            // which blocks repeated submissions.
            publishButton.setEnabled(false);
        }
    }


}
