/*
 * Shows a consent screen built in code from the "privacy" configuration JSON and, when IAB mode is
 * on and the launching intent lists vendor ids, from the "vendorlist" JSON. onCreate loads saved
 * consent into two maps (categories and vendors, values 1 or 0). It then builds a category or
 * purpose screen and, optionally, a vendor-list screen, and swaps between them with
 * setContentView. Every switch and button reports to onClick, which keeps the maps, parent and
 * child switches, the global switch and the On/Off labels in step by view id. Save writes the maps
 * through TCPrivacy and finishes; back may apply the continue-browsing value instead.
 */
package com.zentatix.lib.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zentatix.lib.core.TCConfigurationFileFactory;
import com.zentatix.lib.core.TCLogger;
import com.zentatix.lib.core.TCSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of every switch and button it creates, so onClick must
 * tell views apart by id and by whether the view is a Switch.
 */
public class TCPrivacyCenter extends Activity implements View.OnClickListener{

    /**
     * Ids given to the save button and the two screen-change buttons and matched in onClick's
     * switch statement; a view whose id equalled one of these would be routed to that screen
     * action instead of the switch logic.
     */
    final static int kTCSAVE_BUTTON_ID = 1918237421;
    final static int kTCPURPOSES_BUTTON_ID = 1918237131;
    final static int kTCVENDORLIST_BUTTON_ID = 1918237441;

    /**
     * Root layouts of the two screens, built once in constructInterfaces and swapped in by
     * displayVendorList and displayCategoryScreen; vendorListLayout stays null when the
     * configuration has no vendorListButton.
     */
    LinearLayout vendorListLayout;
    LinearLayout purposeLayout;
    /**
     * Parsed vendor-list JSON with its purposes and features arrays, set only when IAB is enabled
     * and the vendor JSON is non-empty; purpose and feature ids are looked up as 1-based positions
     * in these arrays.
     */
    JSONObject vendorList;
    JSONArray purposes;
    JSONArray features;
    /**
     * The "information" object of the privacy JSON, holding the screen texts; it is assigned in
     * constructCategoryScreen, which must run before constructInterfaces tests it.
     */
    JSONObject information;
    /**
     * Layout params shared by many views: left for labels, right for switches and On/Off labels,
     * mainFrame for the root passed to setContentView, genericFrame for rows.
     */
    LinearLayout.LayoutParams leftLayout;
    LinearLayout.LayoutParams rightLayout;
    LinearLayout.LayoutParams mainFrame;
    LinearLayout.LayoutParams genericFrame;

    /**
     * Maps each category switch id to its sub-category ids; IAB purposes map to an empty list and
     * vendor switches have no entry.
     */
    Map<Integer, List<Integer>> categoryLink;
    /**
     * categorySwitches holds top-level category or purpose switches plus the vendor switches of
     * the vendor list; subCategorySwitches holds only sub-category switches. Both drive the global
     * switch and the saved settings.
     */
    ArrayList<Switch> categorySwitches;
    ArrayList<Switch> subCategorySwitches;
    /**
     * Collapsible layouts toggled by checkDropDowns: vendor details (id vendorId*1000) and
     * per-purpose vendor lists (id purposeId).
     */
    ArrayList<LinearLayout> vendorHidden;
    /**
     * On/Off text labels that refreshOnOff rewrites after each click.
     */
    ArrayList<TextView> detailInformation;
    /**
     * Stays null when the configuration has no global_consent entry.
     */
    Switch globalConsent;
    Context appContext;
    JSONObject privacyJSON;
    /**
     * Consent per category or sub-category id and per vendor id, 1 for accepted and 0 for refused;
     * seeded from saved preferences and written out by the save button.
     */
    HashMap<Integer, Integer> consentPerCategories;
    HashMap<Integer, Integer> consentPerVendors;
    /**
     * Vendor ids from the launching intent; an empty list makes the category screen use the
     * privacy JSON's own categories.
     */
    ArrayList<Integer> vendorIDs;
    
    /**
     * Colour strings from the customisation block, passed to Color.parseColor when set; null keeps
     * the platform default.
     */
    String contentFontColor;
    String contentBGColor;
    String buttonFontColor;
    String buttonBGColor;
    
    // unique ids
    // < 1000 : categories / purposes
    // id * 1000 : vendor (switch and details drop down)
    // id * 10000 : vendor's On/Off label in purposes
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for most views; text views and the Vendors and details
        // buttons use the activity instead.
        appContext = getApplicationContext();
        // Collections must exist before initIABVendors and retrieveSavedConsent fill them.
        initPrivacyCenter();
        
        // IAB vendors are read before getSaveAndJSONs, so a saved value from retrieveSavedConsent
        // replaces the default accept of 1 set for a listed vendor.
        if (TCPrivacy.getInstance().enableIAB) {
            // IAB CASE
            if (getIntent().hasExtra("IAB Vendor to be displayed")) {
                // IF VENDOR SELECTION PROVIDED
                initIABVendors();
            }
        }

        // Saved consent is loaded before any view is built, so addSwitchButton and the On/Off
        // labels see stored values.
        getSaveAndJSONs();        
        
        // Without a parsed privacy JSON no content view is set, so the activity stays open showing
        // nothing.
        if (privacyJSON == null) {
            TCLogger.getInstance().logMessage("Error loading PCM configuration", 6);
            return;
        }
        
        // checkGlobalConsent runs after both screens exist so the global switch reflects every
        // category and vendor switch.
        constructInterfaces();
        displayCategoryScreen();
        checkGlobalConsent();
        TCPrivacy.getInstance().viewConsent();
    }

    /**
     * Each listed vendor is recorded and accepted by default, and TCPrivacy's maxVendorID is
     * raised to the largest listed id: listing 3, 17 and 9 leaves it at least 17. A repeated id is
     * added twice to vendorIDs but keeps one map entry.
     */
    private void initIABVendors() {
        for(int vendorID:getIntent().getIntArrayExtra("IAB Vendor to be displayed")) {
            vendorIDs.add(vendorID);
            consentPerVendors.put(vendorID, 1); // ACCEPT BY DEFAULT
            if (TCPrivacy.getInstance().maxVendorID < vendorID) {
                TCPrivacy.getInstance().maxVendorID = vendorID;
            }
        }
    }
    
    /**
     * Creates the shared layout params and empty collections; it runs first because every later
     * step adds to these collections.
     */
    void initPrivacyCenter() {
        genericFrame = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        
        
        genericFrame.gravity = Gravity.CENTER;

        leftLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.3f
        );
        leftLayout.gravity = Gravity.LEFT;

        rightLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.7f
        );
        rightLayout.gravity = Gravity.RIGHT;
        
        mainFrame = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        
        mainFrame.gravity = Gravity.TOP;

        categorySwitches = new ArrayList<>();
        subCategorySwitches = new ArrayList<>();
        vendorHidden = new ArrayList<>();
        detailInformation = new ArrayList<>();
        categoryLink = new HashMap<>();
        consentPerCategories = new HashMap<>();
        vendorIDs = new ArrayList<>();
        consentPerVendors = new HashMap<>();
    }
    
    
    
    /**
     * Reads saved consent, then the privacy JSON and, in IAB mode, the vendor list. A parse error
     * in the privacy JSON leaves privacyJSON null, which onCreate treats as fatal; an error after
     * it, in customisation or the vendor list, leaves privacyJSON set but vendorList, purposes or
     * features null.
     */
    void getSaveAndJSONs() {
        retrieveSavedConsent();
        String vendorJson = null;
        if (TCPrivacy.getInstance().enableIAB) {
            vendorJson  = TCConfigurationFileFactory.getInstance().getConfigurationFile("vendorlist").getFullJson();
        }
        String privacyJson = TCConfigurationFileFactory.getInstance().getConfigurationFile("privacy").getFullJson();
        try {
            privacyJSON = new JSONObject(privacyJson);
            parseCustomisation(privacyJSON);
            // An empty or absent vendor JSON skips the vendor list, leaving vendorList, purposes
            // and features null.
            if ((vendorJson != null && !vendorJson.isEmpty()) ) {
                vendorList = new JSONObject(vendorJson);
                purposes = vendorList.getJSONArray("purposes");
                features = vendorList.getJSONArray("features");
            }
        }
        catch (JSONException e) {
            TCLogger.getInstance().logMessage("Error parsing customisation or vendor list: "+e.toString(), 6);
        }
        
        
        
    }
    
    /**
     * Builds the vendor screen: a weighted scroll area with one block per listed vendor, an
     * optional button back to purposes, and the save button below the scroll area. A JSONException
     * is printed and stops the build where it occurred, so later parts such as the save button are
     * then missing.
     */
    void constructVendorList() {
        vendorListLayout = new LinearLayout(appContext);
        vendorListLayout.setOrientation(LinearLayout.VERTICAL);        
        LinearLayout.LayoutParams vendorListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );        
        vendorListParams.gravity = Gravity.TOP;
        ScrollView sv = new ScrollView(appContext);
        sv.setLayoutParams(vendorListParams);
        // Fill viewport stretches the inner layout to the scroll view's height when the content is
        // shorter.
        sv.setFillViewport(true);
        LinearLayout scrollLL = new LinearLayout(appContext);
        scrollLL.setOrientation(LinearLayout.VERTICAL);
        scrollLL.setLayoutParams(vendorListParams);
        try {
            information = privacyJSON.getJSONObject("information");
            // Vendors not in vendorIDs are skipped inside addVendorInVendorList.
            JSONArray vendors = vendorList.getJSONArray("vendors");
            for(int i = 0; i<vendors.length(); i++) {
                addVendorInVendorList(scrollLL, vendors.getJSONObject(i));
            }
            if(information.has("purposesButton")) {
                scrollLL.addView(addChangeScreenButton(kTCPURPOSES_BUTTON_ID, information.getString("purposesButton")));
            }
            sv.addView(scrollLL);
            vendorListLayout.addView(sv);
            vendorListLayout.addView(addSaveButton());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (contentBGColor != null) {
            vendorListLayout.setBackgroundColor(Color.parseColor(contentBGColor));
        }
    }
    
    /**
     * The category screen is built first: it assigns information and fills consentPerCategories,
     * both of which the vendor list then reads.
     */
    void constructInterfaces() {
        constructCategoryScreen();
        if(information.has("vendorListButton")) {
            constructVendorList();
        }
    }
    
    /**
     * Builds the main screen: intro text, optional global switch, one block per category (or per
     * IAB purpose when vendor ids were passed), optional vendor-list button, and the save button
     * below the scroll area.
     */
    void constructCategoryScreen() {
        purposeLayout = new LinearLayout(appContext);
        purposeLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams purposeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        purposeLayoutParams.gravity = Gravity.TOP;
        ScrollView sv = new ScrollView(appContext);
        sv.setLayoutParams(purposeLayoutParams);
        sv.setFillViewport(true);
        LinearLayout scrollLL = new LinearLayout(appContext);
        scrollLL.setOrientation(LinearLayout.VERTICAL);
        scrollLL.setLayoutParams(purposeLayoutParams);
        try {
            information = privacyJSON.getJSONObject("information");
            scrollLL.addView(createContentTV(purposeLayoutParams));
            
            addGlobalCategory(scrollLL, privacyJSON);
            JSONArray categories;
            // A non-empty vendorIDs selects the IAB purposes array, which must have been parsed
            // from the vendor list; otherwise the privacy JSON's categories are used.
            if (vendorIDs.size() != 0) {
                // IAB CASE
                categories = purposes;
            }
            else {
                categories = privacyJSON.getJSONArray("categories");
            }
            for(int i = 0; i<categories.length(); i++) {
                // The same flag tells addCategory to read the lowercase id key and attach vendor
                // rows instead of sub-categories.
                addCategory(scrollLL, categories.getJSONObject(i), vendorIDs.size() != 0);
            }
            if(information.has("vendorListButton")) {
                scrollLL.addView(addChangeScreenButton(kTCVENDORLIST_BUTTON_ID, information.getString("vendorListButton")));
            }
            sv.addView(scrollLL);
            purposeLayout.addView(sv);
            purposeLayout.addView(addSaveButton());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(contentBGColor != null) {
            purposeLayout.setBackgroundColor(Color.parseColor(contentBGColor));
        }

    }
    
    /**
     * The layouts are kept in fields and only swapped, so moving between screens keeps every
     * switch state and unsaved choice.
     */
    void displayVendorList() {
        setContentView(vendorListLayout, mainFrame);
    }
    
    void displayCategoryScreen() {
        setContentView(purposeLayout, mainFrame);
    }
    
    /**
     * Shows information.content, with the policy link appended when privacy_policy_url is present;
     * privacy_policy_text must then exist too, or the JSONException ends the screen build.
     */
    private TextView createContentTV(LinearLayout.LayoutParams purposeLayoutParams) throws JSONException {
        String content = information.getString("content");
        TextView tv = new TextView(this);
        tv.setLayoutParams(purposeLayoutParams);
        if(information.has("privacy_policy_url")) {
            addLink(tv, content, information.getString("privacy_policy_text"), information.getString("privacy_policy_url"));
        }
        else {
            tv.setText(content);
        }
        if(contentFontColor != null) {
            tv.setTextColor(Color.parseColor(contentFontColor));
        }
        return tv;
    }
    /**
     * The link span starts at the first occurrence of linkText in the combined string and spans
     * its length with newlines not counted. For content "Intro" and linkText "Policy" the text is
     * "Intro\nPolicy" and the span covers positions 6 to 12.
     */
    private void addLink(TextView tv, String textMessage, String linkText, String url){
        String text = textMessage + "\n" + linkText;
        SpannableString spannableString = new SpannableString(text);
        int startPos = text.indexOf(linkText);
        int endPos = text.indexOf(linkText) + linkText.replace("\n","").length();
        URLSpan urlSpan = new URLSpan(url);
        spannableString.setSpan(urlSpan, startPos, endPos, 0);
        tv.setText(spannableString);
        // LinkMovementMethod makes the URLSpan respond to taps; without it the link would render
        // but do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Each colour is optional and read on its own; a missing customisation block leaves all four
     * null. Values stay strings and are parsed where used, so a malformed colour fails only when a
     * view applies it.
     */
    void parseCustomisation(JSONObject privacyJSON) throws JSONException {
        if(privacyJSON.has("customisation")) {
            JSONObject customisation = privacyJSON.getJSONObject("customisation");
            if (customisation.has("content")) {
                JSONObject content = customisation.getJSONObject("content");
                if (content.has("fontcolor")) {
                    contentFontColor = content.getString("fontcolor");
                }
                if (content.has("backgroundcolor")) {
                    contentBGColor = content.getString("backgroundcolor");
                }
            }
            if (customisation.has("button")) {
                JSONObject button = customisation.getJSONObject("button");
                if (button.has("fontcolor")) {
                    buttonFontColor = button.getString("fontcolor");
                }
                if (button.has("backgroundcolor")) {
                    buttonBGColor = button.getString("backgroundcolor");
                }
            }
        }
    }
    
    /**
     * Its id routes clicks to closePrivacyCenter. Each screen gets its own save button with the
     * shared button colours; information must contain saveButton or the JSONException reaches the
     * screen builder.
     */
    Button addSaveButton() throws JSONException {
        LinearLayout.LayoutParams save_button_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.1f
        );
        save_button_params.gravity = Gravity.BOTTOM;
        Button save_button = new Button(appContext);
        save_button.setLayoutParams(save_button_params);
        save_button.setId(kTCSAVE_BUTTON_ID);
        save_button.setText(information.getString("saveButton"));
        save_button.setOnClickListener(this);
        if(buttonFontColor != null) {
            save_button.setTextColor(Color.parseColor(buttonFontColor));
        }
        if(buttonBGColor != null) {
            save_button.setBackgroundColor(Color.parseColor(buttonBGColor));
        }
        return save_button;
    }
    
    /**
     * The id passed in decides the onClick action: kTCVENDORLIST_BUTTON_ID shows the vendor
     * screen, kTCPURPOSES_BUTTON_ID the category screen.
     */
    Button addChangeScreenButton(int id, String title) {
        LinearLayout.LayoutParams save_button_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.1f
        );
        save_button_params.gravity = Gravity.CENTER|Gravity.BOTTOM;
        Button change_button = new Button(appContext);
        change_button.setLayoutParams(save_button_params);
        change_button.setId(id);
        change_button.setText(title);
        change_button.setOnClickListener(this);
        if(buttonFontColor != null) {
            change_button.setTextColor(Color.parseColor(buttonFontColor));
        }
        if(buttonBGColor != null) {
            change_button.setBackgroundColor(Color.parseColor(buttonBGColor));
        }
        return change_button;
    }

    
    /**
     * Adds a title row with the global switch and its description. Without a global_consent entry
     * globalConsent stays null and checkGlobalConsent does nothing.
     */
    void addGlobalCategory(LinearLayout scrollLL, JSONObject privacyJSON) throws JSONException{
        if (privacyJSON.has("global_consent")){
            JSONObject globalCategory = privacyJSON.getJSONObject("global_consent");
            String name = globalCategory.getString("name");
            String description = globalCategory.getString("description");

            LinearLayout catLayout = new LinearLayout(appContext);
            catLayout.setOrientation(LinearLayout.HORIZONTAL);
            catLayout.setLayoutParams(genericFrame);
            catLayout.addView(addTextView(name, true));
            // Id 0 is handled by onClick's 0x0 case; being below 1000, it makes addSwitchButton
            // look up category 0, and with no such entry the switch starts on until
            // checkGlobalConsent sets it.
            globalConsent = addSwitchButton(0x0, null);
            catLayout.addView(globalConsent);
            scrollLL.addView(catLayout);
            scrollLL.addView(addTextView(description, true));
        }
    }
    
    /**
     * Adds one category or IAB purpose: a row with name and switch, a description with optional
     * link, then its children. A category with no saved consent defaults to accepted.
     */
    void addCategory(LinearLayout scrollLL, JSONObject cat, boolean useVendors) throws JSONException {
        LinearLayout catLayout = new LinearLayout(appContext);
        catLayout.setOrientation(LinearLayout.HORIZONTAL);
        catLayout.setLayoutParams(genericFrame);
        String name = cat.getString("name");
        
        String description = cat.getString("description");
        Integer category_id;
        if(!useVendors) {
            category_id = cat.getInt("ID");
        }
        else {
            category_id = cat.getInt("id"); // specific to IAB purposes
        }
        catLayout.addView(addTextView(name, true));
        Switch catButton = addSwitchButton(category_id, null);
        categorySwitches.add(catButton);
        catLayout.addView(catButton);
        // The Vendors button shares the category id; onClick tells it from the switch by view
        // type, and checkDropDowns then toggles the vendor layout that addVendorInPurposes gives
        // the same id.
        if (useVendors) {
            Button button = new Button(this);
            button.setText("Vendors");
            button.setOnClickListener(this);
            button.setId(category_id);
            catLayout.addView(button);
        }
        // The default is set after addSwitchButton, which also treats a missing value as on, so
        // switch and map agree.
        if (consentPerCategories.get(category_id) == null) {
            consentPerCategories.put(category_id, 1);
        }
        scrollLL.addView(catLayout);
        TextView tv;
        if(cat.has("privacy_policy_url")) {
            String link = cat.getString("privacy_policy_text");
            tv = addTextViewWithLink(description + "\n" + link, link, cat.getString("privacy_policy_url"));
        }
        else {
            tv = addTextView(description);
        }
        scrollLL.addView(tv);
        ArrayList<Integer> categoryLinks;
        if (useVendors) {
            categoryLinks = addVendorInPurposes(scrollLL, cat);
        }
        else {
            categoryLinks = addSubCategories(cat, scrollLL);
        }
        categoryLink.put(category_id, categoryLinks);
        if (categoryLinks.size() > 0) {
            // The tag is "[id]" for purposes, or the sub ids joined by commas: links [3, 4] become
            // "3,4" once brackets and spaces are stripped, the format getSubSwitches splits.
            catButton.setTag(useVendors?"["+category_id+"]":categoryLinks.toString().replaceAll("[\\]\\[ ]",""));
        }
    }
    
    /**
     * Builds a hidden list of the passed vendors that declare this purpose, each with an On/Off
     * label from consentPerVendors; every listed vendor got an entry in initIABVendors, so the
     * comparison never unboxes null. The returned list stays empty, so a purpose's categoryLink
     * entry is empty.
     */
    ArrayList<Integer> addVendorInPurposes(LinearLayout scrollLL, JSONObject purpose) throws JSONException {
        ArrayList<Integer> ret = new ArrayList<>();
        int purpose_id = purpose.getInt("id");
        LinearLayout vendorLayout = new LinearLayout(appContext);
        vendorLayout.setOrientation(LinearLayout.VERTICAL);
        vendorLayout.setLayoutParams(genericFrame);
        vendorLayout.setId(purpose_id);
        vendorHidden.add(vendorLayout);
        JSONArray vendors = vendorList.getJSONArray("vendors");
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject vendor = vendors.getJSONObject(i);
            int vendorId = vendor.getInt("id");
            if (!vendorIDs.contains(vendorId)) {
                continue;
            }
            if(vendor.getJSONArray("purposeIds").toString().contains(purpose_id+"")) {
                String name = vendor.getString("name");
                LinearLayout catLayout = new LinearLayout(appContext);
                catLayout.setOrientation(LinearLayout.HORIZONTAL);
                catLayout.setLayoutParams(genericFrame);
                catLayout.setScaleX(0.9f);
                catLayout.setScaleY(0.9f);
                catLayout.addView(addTextView(name));
                TextView value = addTextView(consentPerVendors.get(vendorId) == 1 ? "On" : "Off" , rightLayout);
                // Label id vendorId*10000 lets refreshOnOff tell it from purpose labels and
                // recover the vendor: vendor 7 gives 70000, and 70000/10000 is 7.
                value.setId(vendorId*10000);
                detailInformation.add(value);
                catLayout.addView(value);
                vendorLayout.addView(catLayout);
            }
        }
        vendorLayout.setVisibility(View.GONE);
        scrollLL.addView(vendorLayout);
        return ret;
    }
    
    /**
     * Adds a block for one listed vendor: name, switch and details button in a row, the policy URL
     * as a link, and hidden details of legitimate-interest purposes, purposes and features.
     * Switch, button and details layout all use id*1000, such as 5000 for vendor 5.
     */
    void addVendorInVendorList(LinearLayout scrollLL, JSONObject vendor) throws JSONException {
        int id = vendor.getInt("id");
        if (!vendorIDs.contains(id)) {
            return;
        }
        LinearLayout catLayout = new LinearLayout(appContext);
        catLayout.setOrientation(LinearLayout.HORIZONTAL);
        catLayout.setLayoutParams(genericFrame);
        LinearLayout vendorLayout = new LinearLayout(appContext);
        vendorLayout.setOrientation(LinearLayout.VERTICAL);
        vendorLayout.setLayoutParams(genericFrame);
        vendorLayout.setId(id*1000);
        vendorHidden.add(vendorLayout);
        String name = vendor.getString("name");
        String url = vendor.getString("policyUrl");
        JSONArray purposeIds = vendor.getJSONArray("purposeIds");
        JSONArray legIntPurposeIds = vendor.getJSONArray("legIntPurposeIds");
        JSONArray featureIds = vendor.getJSONArray("featureIds");
        catLayout.addView(addTextView(name, true));
        Switch switchButton = addSwitchButton(id*1000, id+"");
        // Vendor switches sit in categorySwitches so the global switch and checkGlobalConsent
        // cover them; updateSubCategories finds no link entry for them.
        categorySwitches.add(switchButton);
        catLayout.addView(switchButton);
        Button button = new Button(this);
        button.setText("details");
        button.setOnClickListener(this);
        button.setId(id*1000);
        catLayout.addView(button);
        scrollLL.addView(catLayout);
        // The URL is both the text and the link, so the whole line is clickable.
        scrollLL.addView(addTextViewWithLink(url, url, vendor.getString("policyUrl")));
        addLegPurposes(legIntPurposeIds, vendorLayout);
        addPurposes(purposeIds, vendorLayout, id);
        addFeatures(featureIds, vendorLayout);
        scrollLL.addView(vendorLayout);
        vendorLayout.setVisibility(View.GONE);
        // An empty title-styled text spaces vendor blocks apart.
        scrollLL.addView(addTextView("", true));
    }
    
    /**
     * Adds a scaled row and description per sub-category and returns their ids for categoryLink.
     * Any JSONException, such as a category without subcategories, is swallowed and the ids
     * gathered so far, possibly none, are returned.
     */
    ArrayList<Integer> addSubCategories(JSONObject category, LinearLayout scrollLL) {
        ArrayList<Integer> ret = new ArrayList<>();
        try {
            int category_id = category.getInt("ID");
            JSONArray subcategories = category.getJSONArray("subcategories");
            for (int i = 0; i<subcategories.length(); i++) {
                String subCategoryName = subcategories.getJSONObject(i).getString("name");
                String subCategoryDescription = subcategories.getJSONObject(i).getString("description");
                int sub_category_id = subcategories.getJSONObject(i).getInt("ID");
                ret.add(sub_category_id);
                LinearLayout catLayout = new LinearLayout(appContext);
                catLayout.setOrientation(LinearLayout.HORIZONTAL);
                catLayout.setLayoutParams(genericFrame);
                catLayout.setScaleX(0.9f);
                catLayout.setScaleY(0.9f);
                catLayout.addView(addTextView(subCategoryName));
                // Sub switch ids are below 1000, so their consent shares consentPerCategories with
                // top-level categories; the tag holds the parent id as text.
                Switch subSwitchButton = addSwitchButton(sub_category_id, category_id+"");
                subCategorySwitches.add(subSwitchButton);
                catLayout.addView(subSwitchButton);
                scrollLL.addView(catLayout);
                TextView tv;
                if (subcategories.getJSONObject(i).has("privacy_policy_url")) {
                    String link = subcategories.getJSONObject(i).getString("privacy_policy_text");
                    tv = addTextViewWithLink(subCategoryDescription + "\n" + link, link, subcategories.getJSONObject(i).getString("privacy_policy_url"));
                }
                else {
                    tv = addTextView(subCategoryDescription);
                }
                tv.setScaleX(0.9f);
                tv.setScaleY(0.9f);
                scrollLL.addView(tv);
            }
            
        }
        catch (JSONException e) {
            
        }
        
        return ret;
    }
    /**
     * Ids below 1000 read consentPerCategories; larger ids are vendor switches and read
     * consentPerVendors at id/1000, so 12000 reads vendor 12. The switch starts on unless the
     * stored value is exactly 0, so a missing value counts as consent.
     */
    @SuppressWarnings("deprecation")
    Switch addSwitchButton(int id, String tag) {
        Switch switchButton = new Switch(appContext);
        switchButton.setOnClickListener(this);
        switchButton.setId(id);
        switchButton.setLayoutParams(rightLayout);
        switchButton.setTextOff("Off");
        switchButton.setTextOn("On");
        applyCustomisation(switchButton);

        Integer value = (id < 1000 ? consentPerCategories.get(id) : consentPerVendors.get(id/1000));
        if (value != null && value == 0) {
            switchButton.setChecked(false);
        }
        else {
            switchButton.setChecked(true);
        }
        if(tag != null) {
            switchButton.setTag(tag);
        }
        return switchButton;
    }

    /**
     * Only the background colour changes the switch's look. From API 21 thumb and track are tinted
     * from a state list where the first matching entry wins: disabled, then checked with the
     * configured colour, and the empty state array catches the rest. Earlier versions replace only
     * the thumb with a state drawable in checked, disabled, default order.
     */
    private void applyCustomisation(Switch switchButton) {
        if(buttonFontColor != null) {
            switchButton.setTextColor(Color.parseColor(buttonFontColor));
        }
        if(buttonBGColor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                }, new int[]{
                        Color.parseColor("#333333"),
                        Color.parseColor(buttonBGColor),
                        Color.parseColor("#666666")
                });
                switchButton.getThumbDrawable().setTintList(colorStateList);
                switchButton.getTrackDrawable().setTintList(colorStateList);
            }
            else {// below Lollipop
                int colorButton = Color.parseColor(buttonBGColor);
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{ android.R.attr.state_checked }, new ColorDrawable(colorButton));
                states.addState(new int[]{ -android.R.attr.state_enabled }, new ColorDrawable(0xFF333333));
                states.addState(new int[]{}, new ColorDrawable(0xFF666666));// default
                switchButton.setThumbDrawable(states);
            }
        }
    }

    /**
     * Lists the names of a vendor's legitimate-interest purposes under the
     * legitPurposesDescription heading; nothing is added for an empty array. Each id is a 1-based
     * position in purposes, so id 3 reads purposes[2]; an id past the end throws to
     * constructVendorList.
     */
    void addLegPurposes(JSONArray legPurposeIds, LinearLayout scrollLL) throws JSONException {
        int len = legPurposeIds.length();
        if (len > 0) {
            String str = information.get("legitPurposesDescription").toString();
            scrollLL.addView(addTextView(str, false, true, leftLayout));
            LinearLayout f_LL = new LinearLayout(appContext);
            f_LL.setOrientation(LinearLayout.VERTICAL);
            f_LL.setScaleX(0.9f);
            for (int i = 0; i < len; i++) {
                int data = legPurposeIds.getInt(i);
                String name = purposes.getJSONObject(data-1).getString("name");
                f_LL.addView(addTextView(name));
            }
            if (legPurposeIds.length() > 0) {
                f_LL.addView(addTextView(""));
            }

            scrollLL.addView(f_LL);
        }
    }

    /**
     * Same layout as addLegPurposes for feature ids, looked up 1-based in features under
     * featuresDescription.
     */
    void addFeatures(JSONArray featureList, LinearLayout scrollLL) throws JSONException {
        int len = featureList.length();
        if (len > 0) {
            String str = information.get("featuresDescription").toString();
            scrollLL.addView(addTextView(str, false, true, leftLayout));
            LinearLayout f_LL = new LinearLayout(appContext);
            f_LL.setOrientation(LinearLayout.VERTICAL);
            f_LL.setScaleX(0.9f);
            for (int i = 0; i < len; i++) {
                int data = featureList.getInt(i);
                String name = features.getJSONObject(data-1).getString("name");
                f_LL.addView(addTextView(name));
            }
            if (featureList.length() > 0) {
                f_LL.addView(addTextView(""));
            }

            scrollLL.addView(f_LL);
        }
    }

    /**
     * Adds one row per purpose the vendor uses, with an On/Off label from consentPerCategories.
     * Label ids equal the purpose id, so refreshOnOff updates them when that purpose switch
     * changes. Returned ids combine vendor and purpose: vendor 5 with purpose 3 gives 5003.
     */
    ArrayList<Integer> addPurposes(JSONArray purposeIds, LinearLayout mainLayout, int vendorID) throws JSONException {
        ArrayList<Integer> subSwitchButtons = new ArrayList<>();
        int len = purposeIds.length();
        if (len > 0) {
            String str = information.get("purposesDescription").toString();
            mainLayout.addView(addTextView(str, false, true, leftLayout));
            for (int i = 0; i < len; i ++) {
                int purposeId = purposeIds.getInt(i);
                String name = purposes.getJSONObject(purposeId-1).getString("name");
                LinearLayout catLayout = new LinearLayout(appContext);
                catLayout.setScaleX(0.9f);
                catLayout.setOrientation(LinearLayout.HORIZONTAL);
                catLayout.setLayoutParams(genericFrame);
                catLayout.addView(addTextView(name));
                subSwitchButtons.add(vendorID*1000+purposeId);
                TextView value = addTextView(consentPerCategories.get(purposeId) == 1 ? "On" : "Off" , rightLayout);
                value.setId(purposeId);
                detailInformation.add(value);
                catLayout.addView(value);
                mainLayout.addView(catLayout);
            }
        }
        return subSwitchButtons;
    }

    /**
     * Shorthands over the four-argument form: plain left-aligned text, a title form that is also
     * bold, or plain text with chosen params.
     */
    TextView addTextView(String t) {
        return addTextView(t, false, false, leftLayout);
    }

    TextView addTextView(String t, Boolean titleStyle) {
        return addTextView(t, titleStyle, titleStyle, leftLayout);
    }

    TextView addTextView(String t, LinearLayout.LayoutParams layout) {
        return addTextView(t, false, false, layout);
    }

    /**
     * Title style scales the current pixel size by 1.28, so 14px becomes 17.92px; bold only
     * changes the typeface.
     */
    TextView addTextView(String t, Boolean titleStyle, Boolean boldStyle, LinearLayout.LayoutParams layout) {
        TextView tv = new TextView(this);
        tv.setText(t);
        tv.setLayoutParams(layout);
        if(contentFontColor != null) {
            tv.setTextColor(Color.parseColor(contentFontColor));
        }
        if (boldStyle) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (titleStyle) {
            float originalValue = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalValue*1.28f);
        }
        return tv;
    }

    /**
     * The span covers the first occurrence of link in wholeMessage: for description "Text" and
     * link "Policy", "Text\nPolicy" gets the span from 5 to 11.
     */
    TextView addTextViewWithLink(String wholeMessage, String link, String url) {
        TextView tv = new TextView(this);
        if(contentFontColor != null) {
            tv.setTextColor(Color.parseColor(contentFontColor));
        }
        SpannableString spannableString = new SpannableString(wholeMessage);
        int startPos = wholeMessage.indexOf(link);
        int endPos = wholeMessage.indexOf(link) + link.length();
        URLSpan urlSpan = new URLSpan(url);
        spannableString.setSpan(urlSpan, startPos, endPos, 0);
        tv.setText(spannableString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setLayoutParams(leftLayout);
        return tv;
    }

    /**
     * Routes each click by view id: fixed ids for save and screen changes, 0 for the global
     * switch, any other id to the switch or drop-down logic. Labels are refreshed after every
     * click, screen changes included.
     */
    @Override
    public void onClick(View view) {

        int idClicked = view.getId();
        
        switch (idClicked) {
            case kTCSAVE_BUTTON_ID:
                closePrivacyCenter();
                break;
            case kTCVENDORLIST_BUTTON_ID:
                displayVendorList();
                break;
            case kTCPURPOSES_BUTTON_ID:
                displayCategoryScreen();
                break;
            // The global switch forces every sub-category, category and vendor switch, and their
            // consent values, to its own state.
            case 0x0:
                // GLOBAL CASE
                if (view instanceof Switch) {
                    Switch globalSwitchButton = (Switch) view;
                    changeState(subCategorySwitches, globalSwitchButton.isChecked());
                    changeState(categorySwitches, globalSwitchButton.isChecked());
                }
                break;
            default:
                // Switch is a subclass of Button, so testing Switch first keeps switches from
                // being treated as drop-down buttons.
                if (view instanceof Switch) {
                    // CATEGORY OR VENDOR
                    checkSwitches(idClicked);
                }
                else if (view instanceof Button) {
                    // VENDOR DROP DOWN
                    checkDropDowns(idClicked);
                }
                break;
        }
        
        refreshOnOff();
    }

    /**
     * A category or vendor switch updates its consent and cascades to its sub-categories; a
     * sub-category switch updates its own consent and then recomputes its parent. The global
     * switch is recomputed last.
     */
    private void checkSwitches(int idClicked) {
        for (Switch sw : categorySwitches) {
            if (sw.getId() == idClicked) {
                updateConsent(idClicked, sw.isChecked());
                updateSubCategories(idClicked, sw.isChecked());
                break;
            }
        }

        for (Switch sw : subCategorySwitches) {
            if (sw.getId() == idClicked) {
                updateConsent(idClicked, sw.isChecked());
                updateMainCategories(idClicked);
                break;
            }
        }
        
        checkGlobalConsent();
    }

    void updateSubCategories(int id, Boolean consent) {
        // addCategory puts an entry, possibly empty, for every category switch id. Vendor switches
        // have no entry and link to nothing.
        List<Integer> links = categoryLink.get(id);
        if (links == null) {
            return;
        }
        for (int sw_id : links) {
            updateConsent(sw_id, consent);
            for (Switch sw : subCategorySwitches) {
                if (sw.getId() == sw_id) {
                    sw.setChecked(consent);
                }
            }
        }
    }

    /**
     * Only the first category whose link list holds the sub id is updated. With subs 3 and 4 under
     * category 2, turning 3 off while 4 is off turns 2 off and stores 0 for it; if 4 is on, 2
     * stays on.
     */
    void updateMainCategories(int id) {
        for (int key : categoryLink.keySet()) {
            List<Integer> lst = categoryLink.get(key);
            if (!lst.contains(id)) {
                continue;
            }
            // the main category stays on while any of its sub categories is on
            Boolean isAnyEnabled = false;
            for (Switch sw : subCategorySwitches) {
                if (lst.contains(sw.getId())) {
                    isAnyEnabled |= sw.isChecked();
                }
            }
            
            for(int i = 0; i < categorySwitches.size(); i++) {
                if(categorySwitches.get(i).getId() == key) {
                    categorySwitches.get(i).setChecked(isAnyEnabled.booleanValue());
                    updateConsent(key, isAnyEnabled.booleanValue() );
                }
            }
            break;
        }
    }

    /**
     * Uses the same split as addSwitchButton: ids below 1000 are category keys, larger ids are
     * vendor switch ids divided by 1000, so 12000 stores vendor 12.
     */
    void updateConsent(int id, Boolean consented) {
        if (id < 1000) {
            // this is category
            consentPerCategories.put(id, consented ? 1 : 0);
        }
        else {
            // this is vendor
            consentPerVendors.put(id/1000, consented ? 1 : 0);
        }
    }

    /**
     * Labels with ids above 1000 are vendor labels read at id/10000; the rest are purpose labels
     * keyed by their own id. A missing value leaves the text unchanged.
     */
    private void refreshOnOff() {

        for (TextView tv : detailInformation) {
            int id = tv.getId();
            if (id > 1000) {
                // this is vendor
                Integer value = consentPerVendors.get(id/10000);
                if (value != null) {
                    tv.setText((value == 1 ? "On" : "Off"));
                }
            }
            else {
                // this is purpose
                Integer value = consentPerCategories.get(id);
                if (value != null) {
                    tv.setText((value == 1 ? "On" : "Off"));
                }
            }
            
        }
    }
    
    /**
     * Toggles the first collapsible layout whose id matches the clicked button: a vendor's details
     * (id*1000) or a purpose's vendor list (purpose id).
     */
    private void checkDropDowns(int idClicked) {
        for (LinearLayout ll : vendorHidden) {
            if (ll.getId() == idClicked) {
                if (ll.getVisibility() == View.VISIBLE) {
                    ll.setVisibility(View.GONE);
                }
                else {
                    ll.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Builds settings keyed PRIVACY_VEN_<id> and PRIVACY_CAT_<id> with "1" or "0", such as
     * PRIVACY_VEN_5 = "1". Sub-category switch states go in last and overwrite any map value for
     * the same id. TCPrivacy.saveConsent gets the map before the activity finishes.
     */
    private void closePrivacyCenter() {
        Map<String, String> cmp_settings = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : consentPerVendors.entrySet()) {
            cmp_settings.put("PRIVACY_VEN_"+e.getKey(), e.getValue()+"");
        }
        for (Map.Entry<Integer, Integer> e : consentPerCategories.entrySet()) {
            cmp_settings.put("PRIVACY_CAT_"+e.getKey(), e.getValue()+"");
        }
        for(Switch sw : subCategorySwitches) {
            cmp_settings.put("PRIVACY_CAT_"+sw.getId(), sw.isChecked() ? "1" : "0");
        }
        TCPrivacy.getInstance().saveConsent(cmp_settings);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When back is deactivated the press is ignored and the screen stays.
        if (TCPrivacy.getInstance().deactivateBackButton) {
            return;
        }
        // With consent already saved, back closes without changing anything; otherwise every
        // switch and key takes the continueBrowsing value, handed to TCPrivacy.continueBrowsing
        // before closing.
        String consent = TCSharedPreferences.retrieveInfoFromSharedPreferences("PRIVACY_CONSENT", appContext);
        if (!consent.equals("")) {
            super.onBackPressed();
            return;
        }
        Map<String, String> cmp_settings = new HashMap<>();
        // continueBrowsing equal to 1 turns every switch on and any other value turns them off,
        // while the stored strings carry the raw value.
        changeState(subCategorySwitches, TCPrivacy.getInstance().continueBrowsing == 1);
        changeState(categorySwitches, TCPrivacy.getInstance().continueBrowsing == 1);
        checkGlobalConsent();
        for (Map.Entry<Integer, Integer> e : consentPerVendors.entrySet()) {
            cmp_settings.put("PRIVACY_VEN_"+e.getKey(), TCPrivacy.getInstance().continueBrowsing+"");
        }
        for (Map.Entry<Integer, Integer> e : consentPerCategories.entrySet()) {
            cmp_settings.put("PRIVACY_CAT_"+e.getKey(), TCPrivacy.getInstance().continueBrowsing+"");
        }
        for(Switch sw : subCategorySwitches) {
            cmp_settings.put("PRIVACY_CAT_"+sw.getId(), TCPrivacy.getInstance().continueBrowsing+"");
        }
        TCPrivacy.getInstance().continueBrowsing(cmp_settings);
        super.onBackPressed();
    }
    
    /**
     * Splits a comma list such as the category tag "3,4" and returns the sub-category switches
     * whose ids match, in list order; entries with no switch are skipped.
     */
    ArrayList<Switch> getSubSwitches(String subs) {
        ArrayList<Switch> list = new ArrayList<>();
        for (String s : subs.split(",")) {
            for (Switch sw : subCategorySwitches) {
                if (String.valueOf(sw.getId()).equals(s)) {
                    list.add(sw);
                }
            }
        }
        return list;
    }
    
    /**
     * Sets each switch and mirrors the state into the consent maps by its id, so vendor switches
     * (id*1000) update vendor consent.
     */
    void changeState(ArrayList<Switch> list, Boolean consent) {
        for(Switch s:list) {
            s.setChecked(consent);
            updateConsent(s.getId(), consent);
        }
    }
    
    /**
     * The global switch is on only when every category, vendor and sub-category switch is on; with
     * no such switches it is turned on.
     */
    void checkGlobalConsent() {
        if(globalConsent == null) {
            return;
        }
        boolean consentGiven = true;
        for(Switch s:categorySwitches) {
            consentGiven &= s.isChecked();
        }
        for(Switch s:subCategorySwitches) {
            consentGiven &= s.isChecked();
        }
        globalConsent.setChecked(consentGiven);
    }

    /**
     * Runs only once PRIVACY_CONSENT has been stored. Each saved key with a non-empty value is
     * parsed as an int; PRIVACY_CAT_ keys go to consentPerCategories and any other key is read as
     * PRIVACY_VEN_, so PRIVACY_VEN_42 = "0" stores vendor 42 as refused. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    void retrieveSavedConsent() {
        String saved = TCSharedPreferences.retrieveInfoFromSharedPreferences("PRIVACY_CONSENT", appContext);
        if (!saved.equals("")) {
            for (String id : TCPrivacy.getSavedCategoriesAndVendors(appContext)) {
                String valueString = TCSharedPreferences.retrieveInfoFromSharedPreferences(id, appContext);
                if (valueString.equals("")) {
                    continue;
                }
                int value = Integer.valueOf(valueString);
                if (id.startsWith("PRIVACY_CAT_")) {
                    int categoryID = Integer.valueOf(id.replace("PRIVACY_CAT_", ""));
                    consentPerCategories.put(categoryID, value);
                }
                else {
                    int vendorId = Integer.valueOf(id.replace("PRIVACY_VEN_", ""));
                    consentPerVendors.put(vendorId, value);
                }
            }
        }
    }

}
