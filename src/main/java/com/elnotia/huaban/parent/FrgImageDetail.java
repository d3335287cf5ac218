/*
 * A full-screen fragment that shows one attendance record's image with zoom from
 * PhotoViewAttacher. newInstance stores the record in the arguments and the position in a static
 * field. onCreate reads the record back, onCreateView builds the views and the attacher, and
 * onActivityCreated starts the image load through Universal Image Loader. It then sets the title
 * from the record's date and time. Tapping the image finishes the hosting activity.
 */
package com.elnotia.huaban.parent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.huaban.parent.bean.AttendanceRecord;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FrgImageDetail extends Fragment
{
	private PhotoViewAttacher mAttacher;
	private ImageView mImageView;
	AttendanceRecord ar;
	private ProgressBar progressBar;
	private TextView txtTitle;
	private Context mContext;
	/**
	 * Static, so all instances share one value, and each newInstance call overwrites it with the
	 * latest position.
	 */
	private static int position;

	public PhotoViewAttacher getmAttacher()
	{
		return mAttacher;
	}

	public static FrgImageDetail newInstance(AttendanceRecord ar, int position)
	{
		FrgImageDetail.position = position;
		FrgImageDetail f = new FrgImageDetail();
		Bundle args = new Bundle();
		args.putSerializable("attendanceRecord", ar);       
		f.setArguments(args);               
		
		return f;               
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();						
		if(bundle != null){
			// ar is set only when arguments exist, yet onActivityCreated reads ar.url, ar.dateStr
			// and ar.time, so the record must always be supplied through newInstance.
			ar = (AttendanceRecord) bundle.getSerializable("attendanceRecord");
        }
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frg_image_detail, container, false);
        mContext = inflater.getContext();
        txtTitle = (TextView) v.findViewById(R.id.tv_title_bar_title);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // The attacher is kept in a field so getmAttacher can expose it and onLoadingComplete can
        // refresh it.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
        {
            @Override
            public void onViewTap(View view, float x, float y)
            {
                // A tap anywhere on the image closes the whole hosting activity, not just this
                // fragment.
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	ImageLoader.getInstance().displayImage(ar.url, mImageView, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                // Each failure type gets its own Chinese message; a type not listed leaves message
                // null.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // mContext is set in onCreateView, so the toast appears only after the view has
                // been created.
                if(mContext!=null)
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                progressBar.setVisibility(View.GONE);
                // update makes the attacher recompute its matrix for the newly loaded bitmap, so
                // zoom and bounds match the image's real size.
                mAttacher.update();
            }
        });

        // The title is the record's dateStr and time joined by one space.
        txtTitle.setText(ar.dateStr + " " + ar.time);
    }
}
