/*
 * Lets the user pick one department from a tree built from the local database, or pick the whole
 * company with a checkbox, and returns the choice to the caller. initDatas loads the current
 * enterprise's departments, and AddChildNodes flattens them depth-first into mDatas before the
 * tree adapter is built from that list. Node taps and the checkbox both write the shared
 * depatmentid and name fields. The save button returns those fields as result extras, and refuses
 * when no name has been chosen.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.MyNodeBean;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.view.MyTreeListViewAdapter;
import com.tree.bean.Node;
import com.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构类
 */
public class SelectDepartmentActivity extends BaseActivity{
    private ListView mTree;
    private MyTreeListViewAdapter<MyNodeBean> adapter;
    
    private Context context;
    private TextView btnsave;
    /**
     * 0 means the whole company, as set by the checkbox; otherwise it holds the id of the tapped
     * tree node.
     */
    private int depatmentid;
    private String name;
    private TextView fenpei_Cancel;
    private CheckBox linkman_cb;
    private TextView companyname;
    private TextView selectedDepName;
    
    private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();
    
    private boolean isHide = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        CommonTitleBar.getTitleBar(this,"组织架构");
        setContentView(R.layout.activity_select_department);
        mTree = (ListView)findViewById(R.id.assigndepartment_tree);
        btnsave = (TextView)findViewById(R.id.assigndepartment_btnsave);
        companyname = (TextView)findViewById(R.id.name);
        companyname.setText(this.getCurrent().getEname());
        selectedDepName = (TextView)findViewById(R.id.assigndepartment_selecteddepname);
        selectedDepName.setText("");
        
        fenpei_Cancel = (TextView)findViewById(R.id.fenpei_Cancel);
        fenpei_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Must run before the adapter is constructed, because the adapter receives mDatas at that
        // point.
        initDatas();
       
        linkman_cb = (CheckBox)findViewById(R.id.linkman_cb);
        linkman_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a checked state acts: the id becomes 0, the tree selection is cleared with
				// -1 and the name becomes the enterprise name. Unchecking leaves the previous
				// choice unchanged.
				if(linkman_cb.isChecked()){
				linkman_cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                depatmentid=0;
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetInvalidated();
                name=getCurrent().getEname();
				}
			}
		});
        
        try
        {
            // The constructor can throw the two exceptions caught below; if it does, adapter stays
            // null and the list is given a null adapter.
            adapter = new MyTreeListViewAdapter<MyNodeBean>(mTree, this, mDatas,  10,isHide);
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                	 // The selection is keyed by the node id, so -1 in the checkbox handler marks
                	 // no node.
                	 adapter.setSelectedPosition(node.getId());
                	 adapter.notifyDataSetInvalidated();
                	 selectedDepName.setText(node.getName());
                	 name=node.getName();
                     depatmentid=node.getId();
                     // Resetting the checkbox background visually clears the company choice when a
                     // department is picked.
                     linkman_cb.setBackgroundResource(R.drawable.icon_chebox);
                }
                @Override
                public void onCheckBoxClick(Node node, int position)
                {
                }
            });

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        mTree.setAdapter(adapter);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// name stays null until a node or the checkbox is chosen, so saving is blocked
            	// until then.
            	if (TextUtils.isEmpty(name)) {
            		 Toast.makeText(SelectDepartmentActivity.this, "请选择部门", Toast.LENGTH_LONG).show();
				}else{
            	 // The extras carry the id and name back to the activity that started this one for
            	 // a result; the "depatmentid" key keeps that spelling.
            	 Intent intent = new Intent(SelectDepartmentActivity.this, DepartmentActivity.class);
                 intent.putExtra("depatmentid", depatmentid);
                 intent.putExtra("departmentName", name);
                 setResult(RESULT_OK,intent);
                 finish();
             }
			}
        });
    }

    private void initDatas()
    {
    	DbHelper<DepartmentDbBean> departmentDbBean=new DbHelper<DepartmentDbBean>();
        List<DepartmentDbBean> alldepartments=departmentDbBean.queryForEq(this, DepartmentDbBean.class, "enterpriseid",this.getCurrent().getEid());  
       AddChildNodes(0,alldepartments);
    }
    
    /**
     * Recursive depth-first walk from parent 0: each department whose parent matches is added,
     * followed at once by its whole subtree, so children follow their parent in mDatas. For
     * example, A(1, parent 0), B(2, parent 1) and C(3, parent 0) give A, B, C. Every call scans
     * the full list. Departments whose parent chain never reaches 0 are left out.
     */
    private void AddChildNodes(int parentid,List<DepartmentDbBean> alldepartments){
        for(DepartmentDbBean d : alldepartments)
        	if(d.getParent()==parentid){
        		mDatas.add(new MyNodeBean(d.getId(), parentid, d.getName()));
        		AddChildNodes(d.getId(),alldepartments);
        	}
    }
}
