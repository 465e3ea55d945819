/*
 * Feeds a list of CountryCode items into a RecyclerView, one row per item showing dial code, name
 * and a flag, and reports row taps by position to an optional listener. A null list is treated as
 * empty. The list is held by reference here, so changes to it appear only after the adapter is
 * notified.
 */
package com.zallalin.main_kyc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalin.kycpay.R;

import java.util.List;
import java.util.Locale;

import unnamed.CountryCode;

public class  CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHolder> {

    public Context context;

    public List<CountryCode> items;

    public LayoutInflater inflater;

    /**
     * May stay null; row taps are then ignored.
     */
    public CountryCodeClickListener listener;

    public interface CountryCodeClickListener {
        void onItemClick(int position);
    }

    /**
     * The activity serves as the context both for inflating rows and for looking up flag
     * drawables.
     */
    public CountryCodeAdapter(FragmentActivity context, List<CountryCode> items) {

        this.context = context;

        this.items = items;
    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows, so onBindViewHolder is never reached with it.
        return items == null ? 0 : items.size();
    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rebuilt on each call from the stored context; every row uses the same layout whatever
        // the viewType.
        inflater = LayoutInflater.from(context);

        return new CountryCodeViewHolder(inflater.inflate(R.layout.activity_kyc_countrycode_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder holder,final int position) {

        CountryCode code = items.get(position);

        holder.countryCode.setText(code.getDialCode());

        holder.countryName.setText(code.getName());
        // The flag drawable is found by the lower-cased country code. getIdentifier returns 0 when no
        // drawable has that name, and then the image view is left as it is.
        String imageName = code.getCode().toLowerCase(Locale.ROOT);
        int imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (imageId != 0) {
            holder.countryImage.setImageResource(imageId);
        }


        // The click handler is replaced on every bind and reports the position passed to that
        // bind.
        holder.countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position); // 调用接口中的 onItemClick 方法
                }
            }
        });

    }
    public void setListener(CountryCodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the four row views once per holder, so binding only sets their contents.
     */
    public class CountryCodeViewHolder extends RecyclerView.ViewHolder {

        public ImageView countryImage;

        public TextView countryName;

        public TextView countryCode;

        public LinearLayout countryView;

        public CountryCodeViewHolder(View itemView) {

            super(itemView);

            countryImage = itemView.findViewById(R.id.kyc_country_image);

            countryName = itemView.findViewById(R.id.kyc_country_name);

            countryCode = itemView.findViewById(R.id.kyc_country_code);

            countryView = itemView.findViewById(R.id.kyc_country_view);
        }
    }
}
