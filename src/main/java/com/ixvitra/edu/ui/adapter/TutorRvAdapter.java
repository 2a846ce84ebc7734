/*
 * Shows tutors as rows with a name and a photo. onBindViewHolder passes the Tutor at each index to
 * ViewHolder.bind, which sets the name and loads the photo with Glide into views that were looked
 * up once when the holder was created.
 */
package com.ixvitra.edu.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvitra.edu.R;
import com.ixvitra.edu.bean.Tutor;

import java.util.ArrayList;
import java.util.List;

public class TutorRvAdapter extends RecyclerView.Adapter<TutorRvAdapter.ViewHolder> {
    /**
     * Empty until setData is called. setData only replaces the reference, and getItemCount calls
     * size() directly, so the list must not be null.
     */
    private List<Tutor> data=new ArrayList<>();
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_course_detail_tutor_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<Tutor> getData() {
        return data;
    }

    public void setData(List<Tutor> data) {
        this.data =data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvName;
        public ImageView mImgHeader;
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }
        private void initView(View itemView) {
            this.itemView=itemView;
            mImgHeader = (ImageView) itemView.findViewById(R.id.img_tutor_header);
            mTvName = (TextView) itemView.findViewById(R.id.tv_tutor_name);
        }
        public void bind(int pos,Tutor item){
            mTvName.setText(item.short_name);
            // The placeholder fills the view until Glide delivers the photo, and the same call
            // replaces the image left from the holder's previous row.
            Glide.with(mImgHeader).load(item.photo).placeholder(R.mipmap.ic_header_teacher_nomal).into(mImgHeader);
        }
    }
}
