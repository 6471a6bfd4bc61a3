package com.quaviro.starpic.editpic.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.editpic.util.LogoListDB;
import com.quaviro.starpic.editpic.util.TemplateUtils;
import com.quaviro.starpic.utils.AsynchronousHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sticker data of the edit bars, loaded once per process: the logos (custom logos from logo.db,
 * newest first, then the built-in logos in assets/logo) and the sticker groups of PagerEditBottom
 * (assets/taotu.json). Loading runs in the background; listeners hear initFinished on the main
 * thread.
 */
public class TemplateData {
    public static final int INIT_NONE = 0;
    public static final int INIT_LOADING = 1;
    public static final int INIT_FINISHED = 2;

    private static final String LOGO_DIR = "logo";
    private static final String TAOTU_FILE = "taotu.json";
    /**
     * LogoEditBottom accepts no new logo at 40 entries; logo.db keeps as many custom ones.
     */
    private static final int LOGO_MAX_SIZE = 40;

    private static TemplateData instance;

    private int initState = INIT_NONE;
    private LogoListDB logoListDB;
    private ArrayList<PasterItem> systemLogoList = new ArrayList<PasterItem>();
    private ArrayList<PasterItem> logoList = new ArrayList<PasterItem>();
    private List<TaotuItem> taotuList = new ArrayList<TaotuItem>();
    private ArrayList<TemplateDataCallback> wCallbackList = new ArrayList<TemplateDataCallback>();

    public static TemplateData instance() {
        if (instance == null) {
            instance = new TemplateData();
        }
        return instance;
    }

    private TemplateData() {
        logoListDB = new LogoListDB();
        logoListDB.enqueueListener(new LogoListDB.LogoDataCallback() {
            @Override
            public void InitFinished() {
                // Custom logos are stored as "file://" paths.
                ArrayList<PasterItem> list = new ArrayList<PasterItem>();
                for (String path : logoListDB.getLogoDataList()) {
                    list.add(newLogo(path));
                }
                list.addAll(systemLogoList);
                logoList = list;
                initState = INIT_FINISHED;
                for (TemplateDataCallback callback : wCallbackList) {
                    callback.initFinished();
                }
            }

            @Override
            public void deleteSuccess() {
            }
        });
    }

    /**
     * Template from its JSON data, as stored in Watermark.db.
     */
    public static WMTemplate parseTemplateFile(String jsonData) {
        return JSON.parseObject(jsonData, WMTemplate.class);
    }

    public void enqueueListener(TemplateDataCallback callback) {
        wCallbackList.add(callback);
    }

    public void dequeueListener(TemplateDataCallback callback) {
        wCallbackList.remove(callback);
    }

    /**
     * INIT_NONE (0), INIT_LOADING (1) or INIT_FINISHED (2).
     */
    public int getInitState() {
        return initState;
    }

    /**
     * Starts loading. The built-in lists are read on the user thread before logo.db, which is queued
     * on the same thread, so both are ready when logo.db reports.
     */
    public void startInit() {
        initState = INIT_LOADING;
        AsynchronousHandler.handlerUserThread().post(new Runnable() {
            @Override
            public void run() {
                systemLogoList = readSystemLogos();
                taotuList = readTaotuList();
            }
        });
        logoListDB.init(LOGO_MAX_SIZE);
    }

    private ArrayList<PasterItem> readSystemLogos() {
        ArrayList<PasterItem> list = new ArrayList<PasterItem>();
        try {
            String[] names = StarpicApp.getInstance().getAssets().list(LOGO_DIR);
            Arrays.sort(names);
            for (String name : names) {
                list.add(newLogo(TemplateUtils.Scheme.ASSETSABS.wrap(LOGO_DIR + "/" + name)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    private List<TaotuItem> readTaotuList() {
        try {
            InputStream in = StarpicApp.getInstance().getAssets().open(TAOTU_FILE);
            try {
                return JSON.parseObject(in, new TypeReference<ArrayList<TaotuItem>>() {
                }.getType());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<TaotuItem>();
        }
    }

    private PasterItem newLogo(String path) {
        PasterItem item = new PasterItem();
        item.setPath(path);
        item.setType(0);
        return item;
    }

    public ArrayList<PasterItem> getLogoList() {
        return logoList;
    }

    public List<TaotuItem> getTaotuList() {
        return taotuList;
    }

    /**
     * Puts the custom logo first and stores it in logo.db.
     */
    public void addCustomLogo(PasterItem item) {
        logoList.add(0, item);
        logoListDB.add(item.getPath());
    }

    /**
     * Removes the logo from the list and from logo.db. A built-in logo is not in logo.db, so it comes
     * back when the app is started again.
     */
    public void deleteCustomLogo(PasterItem item) {
        logoList.remove(item);
        logoListDB.delete(item.getPath());
    }

    public interface TemplateDataCallback {
        void initFinished();
    }
}
