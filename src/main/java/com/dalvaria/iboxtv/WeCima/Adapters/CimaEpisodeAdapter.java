/*
 * Lists episode names and, on a tap, opens a bottom sheet offering watch or download for that
 * episode. Each choice first closes the sheet and runs an interstitial ad through AdsController,
 * and the action continues only in the ad-finished callback. Watching reuses the same dialog with
 * a server layout whose button starts CimaVideoServerActivity. Downloading hands the episode link
 * to CimaDownloadHelper's dialog, and the URL picked there goes to Helpers.performDownload. The
 * adapter holds the caller's list by reference, so later changes to it show only after a
 * RecyclerView notify call.
 */
package com.dalvaria.iboxtv.WeCima.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.dalvaria.iboxtv.Ads.AdsController;
import com.dalvaria.iboxtv.Models.ContentModel;
import com.dalvaria.iboxtv.Models.EpisodeModel;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.Utils.CimaDownloadHelper;
import com.dalvaria.iboxtv.Utils.CustomDialog;
import com.dalvaria.iboxtv.Utils.Helpers;
import com.dalvaria.iboxtv.WeCima.CimaVideoServerActivity;

import java.util.ArrayList;

public class CimaEpisodeAdapter extends RecyclerView.Adapter<CimaEpisodeAdapter.ViewHolder> {

    private Context context;
    private ArrayList<EpisodeModel> episodeModels;
    String dataTerm;
    ContentModel contentModel;
    private int ajaxIndex = 60;
    AdsController adsController;
    CustomDialog loadingDialog;

    /**
     * One AdsController and one CustomDialog are created per adapter and shared by every row, and
     * contentModel gives the title and poster for all episodes in the list.
     */
    public CimaEpisodeAdapter(Context context, ArrayList<EpisodeModel> episodeModels, String dataTerm, ContentModel contentModel) {
        this.context = context;
        this.episodeModels = episodeModels;
        this.dataTerm = dataTerm;
        this.contentModel = contentModel;
        adsController = new AdsController(context);
        loadingDialog = new CustomDialog(context);
    }

    @Override
    public CimaEpisodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CimaEpisodeAdapter.ViewHolder holder, int position) {

        // Final so the click listener captures the episode bound at this position; the listener is
        // replaced on each bind, so a recycled row always acts on its current item.
        final EpisodeModel episodeModel = episodeModels.get(position);
        holder.episodeName.setText(episodeModel.getEpName());
        holder.episodeName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so the findViewById calls below depend on
                // the ids inside episode_bottom_sheet.
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.episode_bottom_sheet);

                TextView episodeTitle = bottomSheetDialog.findViewById(R.id.episode_title);
                episodeTitle.setText(episodeModel.getEpName());

                MaterialButton watchButton = bottomSheetDialog.findViewById(R.id.watch_ep_btn);
                MaterialButton downloadButton = bottomSheetDialog.findViewById(R.id.download_ep_btn);
                LinearLayout buttonsContainer = bottomSheetDialog.findViewById(R.id.buttonsContainer);
                LinearLayout processLoading = bottomSheetDialog.findViewById(R.id.processLoading);


                watchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The sheet is dismissed before the ad appears and the same instance is
                        // reused in the callback, where it is shown again with new content.
                        bottomSheetDialog.dismiss();
                        adsController.showInterstitialAd(new AdsController.AdFinished() {
                            @Override
                            public void onAdFinished() {
                                // These views belong to episode_bottom_sheet, and setContentView
                                // on the next lines replaces them, so the sheet shown afterwards
                                // displays cima_bottom_sheet.
                                buttonsContainer.setVisibility(View.GONE);
                                processLoading.setVisibility(View.VISIBLE);
                                bottomSheetDialog.setContentView(R.layout.cima_bottom_sheet);
                                MaterialButton serverBtn = bottomSheetDialog.findViewById(R.id.server1);
                                serverBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, CimaVideoServerActivity.class);
                                        // The stream link is left empty and the id is 0; the
                                        // activity gets the episode page link under "link" plus
                                        // the series title and poster from contentModel.
                                        intent.putExtra("streamLink", "");
                                        intent.putExtra("title", contentModel.getTitle());
                                        intent.putExtra("link", episodeModel.getEpLink());
                                        intent.putExtra("poster", contentModel.getImage());
                                        intent.putExtra("type", "cima");
                                        intent.putExtra("id", 0);
                                        context.startActivity(intent);
                                    }
                                });
                                bottomSheetDialog.show();

                            }
                        });
                    }
                });

                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        adsController.showInterstitialAd(new AdsController.AdFinished() {
                            @Override
                            public void onAdFinished() {
                                // The episode link is passed with null as the second argument, and
                                // the URL chosen in the helper's dialog is downloaded by
                                // Helpers.performDownload.
                                CimaDownloadHelper.showDownloadDialog(context, episodeModel.getEpLink(), null , new CimaDownloadHelper.OnDownloadClickListener() {
                                    @Override
                                    public void onDownloadClick(String url) {
                                        Helpers.performDownload(context, url);
                                    }
                                });
                            }
                        });

                    }
                });
                // Shown only after both button listeners are set, so either button works from the
                // first frame.
                bottomSheetDialog.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows and a null list
        // would throw here.
        return episodeModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView episodeName;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up the view with id episodeName in episode_item, once per holder, so binds do
            // not repeat the search.
            episodeName = itemView.findViewById(R.id.episodeName);
        }
    }
}
