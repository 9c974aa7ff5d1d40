/*
 * Backs a file-browser list where names and paths are parallel lists indexed by row position.
 * getView inflates a row or reuses a recycled one, chooses its label and icon, then applies that
 * row's checkbox state and visibility. The names "goroot" and "goparent" mark navigation rows that
 * get fixed labels and icons in place of a file name. checkedStates and visibilities are filled
 * once in the constructor with one key per position, so growing the lists without rebuilding the
 * adapter leaves later rows with no entry.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//文件浏览列表适配器类
public class FileListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<String> names;
    public List<String> paths;
    public Bitmap folderIcon, fileIcon, rootIcon, parentIcon;
    /**
     * Position to checked flag; every row starts unchecked. Left null when names is null or empty.
     */
    public Map<Integer, Boolean> checkedStates;
    /**
     * Position to a View visibility constant; every row starts GONE, so checkboxes are hidden
     * until an entry is changed.
     */
    public Map<Integer, Integer> visibilities;
    /**
     * getView adds a holder only when it inflates a new row, so this holds one entry per row view
     * ever created, not per position.
     */
    public List<ViewHolder> holders = new ArrayList<ViewHolder>();

    public FileListAdapter(Context context, List<String> names, List<String> paths) {
        inflater = LayoutInflater.from(context);    //获取LayoutInflater对象
        // Maps are only built for at least one name; with an empty list getCount is 0 and getView
        // never runs.
        if (names != null && names.size() > 0) {
            checkedStates = new HashMap<Integer, Boolean>();
            visibilities = new HashMap<Integer, Integer>();
            //把所有文件的选择框的初始状态设为false（不选中）
            for (int i = 0; i < names.size(); i++) {
                checkedStates.put(i, false);
                visibilities.put(i, View.GONE);     //GONE相当于隐藏
            }
        }
        this.names = names;
        this.paths = paths;
        //获取各种图片
        rootIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.go_root);
        parentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.go_parent);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appspath);
        fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.files);
    }

    @Override
    public int getCount() {
        // Row count comes from names; paths must have at least as many entries because getView
        // indexes both by the same position.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    public final class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view still shows its previous row's label, icon and checkbox, which is why
        // every branch below sets them again; the holder in its tag avoids repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appslist, null);
            holder = new ViewHolder();
            holders.add(holder);
            holder.nameView = convertView.findViewById(R.id.apprightlowertextview);
            holder.iconView = convertView.findViewById(R.id.appslefttopimageview);
            holder.checkBox = convertView.findViewById(R.id.applowerrightimageview);
            convertView.setTag(holder);     //绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();     //取出ViewHolder对象
        }
        File f = new File(paths.get(position));
        // Navigation rows are recognised by their name only; their path is still read into a File
        // above but not used for the label or icon.
        if (names.get(position).equals("goroot")) {  //判断特殊项目“返回根目录”
            holder.nameView.setText("返回根目录");
            holder.iconView.setImageBitmap(rootIcon);       //为ImageView设置图片
        } else if (names.get(position).equals("goparent")) {  //判断特殊项目“返回上一级”
            holder.nameView.setText("返回上一级");
            holder.iconView.setImageBitmap(parentIcon);
        } else {
            // The label is the last segment of the path, not the entry in names, e.g.
            // "/sdcard/Download/a.txt" shows "a.txt".
            holder.nameView.setText(f.getName());       //为TextView设置文本内容
            // Checks the file system each time a row is bound; a path that does not exist reports
            // false and gets the file icon.
            if (f.isDirectory()) {
                holder.iconView.setImageBitmap(folderIcon);
            } else {
                holder.iconView.setImageBitmap(fileIcon);
            }
        }
        //设置选择框的状态
        holder.checkBox.setChecked(checkedStates.get(position));
        //设置选择框的可见性
        holder.checkBox.setVisibility(visibilities.get(position));
        return convertView;
    }
}
