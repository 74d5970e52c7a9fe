/*
 * Main screen: it shows the most recently opened label in a LabelView, the current printer's name
 * with an animated state icon, and buttons for a new label, printing, the template list and
 * settings. Handlers registered in onCreate refresh the label when LabelsManager reports that a
 * label was opened, and refresh the printer row on printer change, state or parameter messages;
 * both are unregistered in onDestroy. Whenever the LabelView loads a label, mLabelChangedObserver
 * is moved onto the new label control. Its change events are collected as bit flags and handled
 * together after a short delay, which updates the page bar and, for data changes, saves the file
 * and reports it to LabelsManager.
 */
package com.syrovia.weida_label.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzCheckUpdate;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzToast;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzMainActivity;
import com.syrovia.view.DzView;
import com.syrovia.view.PrinterListActivity;
import com.syrovia.weida_label.manager.GlobalManager;
import com.syrovia.weida_label.manager.LabelsManager;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class MainActivity extends DzMainActivity implements ViewPager.OnPageChangeListener {
    public static final DzLog Log = DzLog.getLog("MainActivity");

    // Bit flags OR'd into mInternalChangedFlags. ICF_Dirty (bit 0) means label data changed and
    // must be saved; ICF_PageInfo (bit 12) means the page bar needs refreshing. Both together give
    // 4097.
    protected static final int ICF_Dirty = 1;
    protected static final int ICF_PageInfo = 4096;

    // Flags gathered since handling was last scheduled; zero means no handling is pending.
    protected int mInternalChangedFlags;
    protected final DzObserver.DzPropertyObserver mLabelChangedObserver = new DzObserver.DzPropertyCollectionObserver() {
        @Override
        public void onPropertyChanged(DzProvider.DzPropertyChangedInfo pci) {
            // A page info change sets only ICF_PageInfo, unless the same event also affects data.
            if (pci.property == LabelControl.pPageInfo) {
                addInternalChangedFlags(ICF_PageInfo);
            }
            if (pci.isAffectData()) {
                addInternalChangedFlags(ICF_Dirty);
            }
        }

        @Override
        public void onCollectionChanged(DzProvider.DzCollectionChangedInfo ncci) {
            if (ncci.isAffectData()) {
                addInternalChangedFlags(ICF_Dirty);
            }
        }
    };

    private TextView mFileName;
    private TextView mPrinterName;
    private LabelView mLabelView;
    private AnimationDrawable mPrinterState;

    private Handler mOpenedLabelHandler;
    private Handler mPrinterManagerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked as soon as the activity starts; actions that write files ask again later through
        // checkPermission, with an explanation string.
        DzPermission.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setContentView(R.layout.activity_main);
        findView();

        GlobalManager.init(this);

        mOpenedLabelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LabelsManager.WhatLabelOpened:
                        updateCurrLabel();
                        break;
                }
            }
        };

        mPrinterManagerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // All three printer messages lead to the same full refresh of the printer name
                    // and state icon.
                    case DzPrinterManager.WhatCurrPrinterChanged:
                        updateCurrPrinter();
                        break;
                    case DzPrinterManager.WhatCurrPrinterStateChanged:
                        updateCurrPrinter();
                        break;
                    case DzPrinterManager.WhatCurrPrinterParamChanged:
                        updateCurrPrinter();
                        break;
                }
            }
        };

        LabelsManager.sLocalLabels.piLabelChanged.registerReceiver(mOpenedLabelHandler);
        DzPrinterManager.piCurrChanged.registerReceiver(mPrinterManagerHandler);

        // Shows the current label and printer right away, without waiting for the first message.
        updateCurrLabel();
        updateCurrPrinter();

        // The update check is posted on a view to run on the UI thread 3000 ms after creation.
        mFileName.postDelayed(new Runnable() {
            @Override
            public void run() {
                new DzCheckUpdate().check();
            }
        }, 3000);
    }

    private void findView() {
        mLabelView = (LabelView) findViewById(R.id.main_label_viewer);
        mFileName = (TextView) findViewById(R.id.tv_printlabel_name);
        View iv_state = findViewById(R.id.iv_printer_state);
        // The printer state ImageView must hold an AnimationDrawable, since updateCurrPrinter
        // starts and stops it and selects its frames.
        mPrinterState = (AnimationDrawable) ((ImageView) iv_state).getDrawable();
        mPrinterName = (TextView) findViewById(R.id.tv_printer_name);

        mLabelView.setGlobalManager(GlobalManager.sGlobalManager);
        mLabelView.setEventListener(new LabelView.OnEventListener() {
            @Override
            public void onTrigger(LabelView label, BaseControl.HitTestResult hit) {
                // A tap on the label opens the editor. It passes the path of the control that was
                // hit, or null when the tap hit no control.
                String path = null;
                if (hit != null && hit.Control != null) {
                    path = mLabelView.getLabelControl().getControlPath(hit.Control);
                }
                EditorActivity.editLabel(MainActivity.this, path);
            }

            @Override
            public void onNewLabel(LabelView label, LabelControl oldLabel, LabelControl newLabel) {
                if (oldLabel != null)
                    oldLabel.unregisterPropertyChanged(mLabelChangedObserver);
                if (newLabel != null)
                    newLabel.registerPropertyChanged(mLabelChangedObserver);
                mInternalChangedFlags = 0;
                onInternalChanged(ICF_PageInfo);
            }
        });
        setTitleIcon(R.drawable.main_func_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO: 扫码打印
                DzToast.show(R.string.not_implemented);
            }
        });
        setOptionIcon(R.drawable.main_func_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetting();
            }
        });
        findViewById(R.id.main_func_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrint();
            }
        });
        findViewById(R.id.main_func_newlabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNew();
            }
        });
        findViewById(R.id.main_func_labels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplateList();
            }
        });
        mFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplateList();
            }
        });
        findViewById(R.id.vg_printer_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterListActivity.show(MainActivity.this, null);
            }
        });    // 显示打印机配置列表
        initLabelBrowser();
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed before GlobalManager.fini. After the normal destroy,
        // System.exit(0) is posted on the main handler to end the whole process 100 ms later.
        LabelsManager.sLocalLabels.piLabelChanged.unregisterReceiver(mOpenedLabelHandler);
        DzPrinterManager.piCurrChanged.unregisterReceiver(mPrinterManagerHandler);
        GlobalManager.fini();
        super.onDestroy();
        DzHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 100);
    }


    // Region: 文档查看界面

    private void initLabelBrowser() {
    }
    // End Region: 文档查看界面

    // Region: 文档编辑界面
    protected boolean checkPermission() {
        // Returns whether write access to external storage is granted, passing the string resource
        // used to explain the request.
        return DzPermission.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.DzCommon_readWriteExternalStorage);
    }

    private void showNew() {
        // The new-label popup opens only with storage permission; the LabelControl confirmed there
        // is handed to the editor.
        if (checkPermission()) {
            pushPopupView(new NewPopupView(this, new NewPopupView.OnConfirmListener() {
                @Override
                public void onConfirmed(Activity activity, LabelControl label) {
                    EditorActivity.newLabel(activity, label);
                }
            }));
        }
    }

    private void showPrint() {
        // Printing needs a connected printer. If it is disconnected, the printer list opens
        // instead, with a toast asking to connect first.
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            PrinterListActivity.show(this, null);
            DzToast.show(R.string.msg_connect_printer_first);
        } else {
            pushPopupView(new PrintPopupView(this, mLabelView));
        }
    }

    private void showTemplateList() {
        // Waits on LabelsManager before listing templates. The chosen LabelInfo comes back through
        // onOk and is opened by its file name.
        LabelsManager.waitAllReady();
        TemplateListActivity.show(this, new DzActivity.OnProgressListener() {
            @Override
            public void onOk(Activity activity, Object obj) {
                LabelsManager.LabelInfo labelInfo = (LabelsManager.LabelInfo) obj;
                LabelsManager.onLabelOpened(labelInfo.getFileName());
            }
        });
    }

    private void showSetting() {
        // Settings open only in the callback of popAllViews, after every pushed popup view has
        // been removed.
        popAllViews(new Runnable() {
            @Override
            public void run() {
                SettingActivity.show(MainActivity.this, null);
            }
        });
    }

    protected LabelControl getLabelControl() {
        return mLabelView.getLabelControl();
    }

    void updateCurrLabel() {
        String currLabel = LabelsManager.getRecentOpened();
        // With no recent label, the viewer is hidden, the quick-start alert is shown and the
        // LabelView gets an empty file. Otherwise the recent file is loaded and its label name is
        // shown as the file name.
        if (currLabel == null) {
            findViewById(R.id.main_container_label_viewer).setVisibility(View.GONE);
            findViewById(R.id.main_container_main_alert).setVisibility(View.VISIBLE);
            mLabelView.newFile(null);
            mFileName.setText(R.string.label_not_opened);
        } else {
            findViewById(R.id.main_container_main_alert).setVisibility(View.GONE);
            findViewById(R.id.main_container_label_viewer).setVisibility(View.VISIBLE);
            mLabelView.loadFile(currLabel);
            mFileName.setText(mLabelView.getLabelName());
        }
    }

    void updateCurrPrinter() {
        mPrinterName.setText(DzPrinterManager.getCurrPrinterName());
        // Connecting plays the animation. Disconnected stops it on frame 0, and every other state
        // stops it on frame 2.
        switch (DzPrinterManager.getCurrPrinterState()) {
            case Connecting:
                mPrinterState.start();
                break;
            case Disconnected:
                mPrinterState.stop();
                mPrinterState.selectDrawable(0);
                break;
            default:
                mPrinterState.stop();
                mPrinterState.selectDrawable(2);
                break;
        }
    }
    // End Region: 文档编辑界面

    // Region: 快速入门界面
    public void onMainAlertClick(View v) {
        showNew();
    }
    // End Region: 快速入门界面

    // Region: 控制标签页切换
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    // End Region: 控制标签页切换

    public void onEditorLeftClick(View v) {
        // Moves one page back; updatePageInfo enables or disables this arrow from
        // PageInfo.canPrev.
        getLabelControl().diffCurrPageNo(-1);
    }

    public void onEditorRightClick(View v) {
        // Moves one page forward; this arrow is enabled only when PageInfo.canNext allows it.
        getLabelControl().diffCurrPageNo(1);
    }

    public void onEditorPageClick(View v) {
        EditorActivity.gotoPage(this, getLabelControl());
    }

    public void onInternalChanged(int flags) {
        // The page bar is updated first. For ICF_Dirty the file is saved, and LabelsManager is
        // told about the change only when saveFile returns true.
        if ((flags & ICF_PageInfo) != 0) {
            updatePageInfo();
        }
        if ((flags & ICF_Dirty) != 0 && mLabelView.saveFile()) {
            LabelsManager.sLocalLabels.onLabelChanged(getLabelControl());
        }
    }

    protected void updatePageInfo() {
        // Without page info the page bar is hidden. Otherwise it shows the page text and enables
        // each arrow only when canPrev or canNext allows it.
        PageInfo pageInfo = getLabelControl().getPageInfo();
        if (pageInfo == null) {
            findViewById(R.id.main_container_page).setVisibility(View.GONE);
        } else {
            View main_container_page = findViewById(R.id.main_container_page);
            DzView.setViewContent((TextView) main_container_page.findViewById(R.id.tv_pageinfo), pageInfo.toString());
            main_container_page.findViewById(R.id.iv_pageleft).setEnabled(pageInfo.canPrev());
            main_container_page.findViewById(R.id.iv_pageright).setEnabled(pageInfo.canNext());
            main_container_page.setVisibility(View.VISIBLE);
        }
    }

    protected void addInternalChangedFlags(int flags) {
        // Coalesces changes: the first flag after an idle state posts one run 10 ms later, and
        // flags arriving before that run are OR'd in. The run reads and clears the flags before
        // calling onInternalChanged, so changes raised during that call schedule a new run. For
        // example, ICF_PageInfo followed by ICF_Dirty within 10 ms gives a single call with 4097.
        if (mInternalChangedFlags == 0) {
            mInternalChangedFlags |= flags;
            mLabelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int internalChangedFlags = mInternalChangedFlags;
                    mInternalChangedFlags = 0;
                    if (internalChangedFlags != 0) {
                        onInternalChanged(internalChangedFlags);
                    }
                }
            }, 10);
        } else {
            mInternalChangedFlags |= flags;
        }
    }
}
