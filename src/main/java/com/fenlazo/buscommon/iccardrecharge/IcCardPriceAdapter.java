/*
 * Shows a fixed array of amounts as a selectable RecyclerView list, each row reading the number
 * followed by "元". Tapping a row stores that row's adapter position in selectedPosition and
 * redraws every row, so the tapped row gets the selected background and all others the unselected
 * one. Callers read the choice through getSelectedPosition, which returns -1 until a row has been
 * tapped.
 */
package com.fenlazo.buscommon.iccardrecharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.buscommon.R;

public class IcCardPriceAdapter extends RecyclerView.Adapter<IcCardPriceAdapter.PriceViewHolder> {

    /**
     * Kept as the given reference without copying. getItemCount reads its length, so the array
     * must be non-null before the RecyclerView first asks for a count.
     */
    private int[] prices;

    private int selectedPosition = -1; // 默认选项为 -1，表示未选中

    public IcCardPriceAdapter(int[] prices) {
        this.prices = prices;
    }

    @Override
    public int getItemCount() {
        return prices.length;
    }

    // 获取选中的位置
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(PriceViewHolder holder, int position) {
        // 显示金额
        holder.priceText.setText(prices[position] + "元");

        // 设置默认选择和样式
        if (position == selectedPosition) {
            holder.priceText.setBackgroundResource(R.drawable.icon_iccard_price_xuanzhong);
        } else {
            holder.priceText.setBackgroundResource(R.drawable.icon_iccard_price_weixuan);
        }
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_iccardrecharge_item, parent, false);
        final PriceViewHolder holder = new PriceViewHolder(view);

        // 为每个 TextView 设置点击事件
        holder.priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than fixed when the holder is made, because a holder
                // is reused for different positions. It can be RecyclerView.NO_POSITION (-1)
                // during a layout change, and then no row matches.
                int position = holder.getAdapterPosition();
                selectedPosition = position; // 更新选中位置
                // A full refresh is used so that the row selected before this tap is rebound and
                // loses its highlight.
                notifyDataSetChanged(); // 通知数据集改变，刷新界面
            }
        });

        return holder;
    }

    static class PriceViewHolder extends RecyclerView.ViewHolder {

        TextView priceText;
        View itemView;

        public PriceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.priceText = itemView.findViewById(R.id.tv_item);
        }

    }
}
