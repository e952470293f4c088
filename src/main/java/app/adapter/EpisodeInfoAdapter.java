/*
 * Fills episode rows in season_episode_info_layout with a title, air date, length, plot, poster
 * and star rating. Row views are recycled through an EpisodeViewHolder kept in the view's tag. The
 * poster is tried in order through Picasso: the episode's own posterUrl first, then the
 * fallbackPosterUrl given to the constructor, and last the episode_placeholder drawable. Ratings
 * arrive as text and are halved before they reach the rating bar.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renritro.ibosston.R;

import java.util.Vector;

import app.model.Episode;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EpisodeInfoAdapter extends ArrayAdapter<Episode>  {
    public Context context;
    /**
     * Shared by every row. It is used when an episode has no poster or its poster fails to load;
     * null or empty means the placeholder drawable is used instead.
     */
    public String fallbackPosterUrl;


    // View lookup cache
    public static class EpisodeViewHolder {
        public ImageView posterView;
        public TextView titleView;
        public TextView airdateView;
        public RatingBar ratingView;
        public TextView lengthView;
        public TextView plotView;

    }

    public EpisodeInfoAdapter(String fallbackPosterUrl, Vector<Episode> data, Context context) {
        super(context, R.layout.season_episode_info_layout, data);
        this.context = context;
        this.fallbackPosterUrl = fallbackPosterUrl;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Episode episode = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        EpisodeViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A holder is built only when a row is freshly inflated. After that, the view's tag is the
        // only link from the row to its child views.
        if (convertView == null) {

            viewHolder = new EpisodeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_episode_info_layout, parent, false);
            viewHolder.posterView = convertView.findViewById(R.id.episode_poster);
            viewHolder.titleView = convertView.findViewById(R.id.episode_title);
            viewHolder.airdateView = convertView.findViewById(R.id.episode_airdate);
            viewHolder.ratingView = convertView.findViewById(R.id.rating_bar);
            viewHolder.lengthView = convertView.findViewById(R.id.length);
            viewHolder.plotView = convertView.findViewById(R.id.episode_plot);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EpisodeViewHolder) convertView.getTag();
            result=convertView;
        }

        try {
            viewHolder.titleView.setText(episode.title);
            // Each text field is set in both branches, so a recycled row never keeps text from the
            // episode it showed before.
            if (episode.airDate != null)
                viewHolder.airdateView.setText(episode.airDate + "");
            else
                viewHolder.airdateView.setText("");
            if (episode.length != null)
                viewHolder.lengthView.setText(episode.length);
            else
                viewHolder.lengthView.setText("");
            if (episode.plot != null)
                viewHolder.plotView.setText(episode.plot);
            else
                viewHolder.plotView.setText("");

            // Image loading has its own catch, so a failure here still lets the rating step below
            // run.
            try {
                if (episode.posterUrl != null && !episode.posterUrl.isEmpty()) {
                    RequestCreator req = Picasso.with(context).load(episode.posterUrl);
                    req.placeholder(R.drawable.episode_placeholder);
                    // The callback runs after getView has returned and loads into the same
                    // ImageView that the first request targeted.
                    req.into(viewHolder.posterView, new Callback() {
                        @Override
                        public void onError() {
                            // Poster failed to load: use the fallback poster or the placeholder
                            RequestCreator req;
                            // This is the second attempt: the fallback URL when one is set,
                            // otherwise the bundled placeholder. No callback is passed, so a
                            // failing fallback ends the chain.
                            if (fallbackPosterUrl != null && !fallbackPosterUrl.isEmpty()) {
                                req = Picasso.with(context).load(fallbackPosterUrl);
                            } else {
                                req = Picasso.with(context).load(R.drawable.episode_placeholder);
                            }
                            req.into(viewHolder.posterView, null);

                        }

                        @Override
                        public void onSuccess() {
                        }

                    });
                } else {

                    // With no poster of its own, the row goes straight to the fallback or the
                    // placeholder and skips the failed-request step.
                    if (fallbackPosterUrl != null && !fallbackPosterUrl.isEmpty()) {
                        Picasso.with(context).load(fallbackPosterUrl).into(viewHolder.posterView, null);

                    } else {
                        Picasso.with(context).load(R.drawable.episode_placeholder).into(viewHolder.posterView, null);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // A null value, the text "null" and empty text all mean no rating and give 0
                // stars.
                if (episode.rating != null && !episode.rating.equals("null") && !episode.rating.isEmpty()) {
                    if (!episode.rating.equalsIgnoreCase("N/A")) {
                        // Any other non-numeric text makes parseFloat throw. The catch below logs
                        // it and sets the bar to 0.
                        float valueRating = Float.parseFloat(episode.rating);
                        // For example, "7.6" becomes 3.8 on the bar.
                        valueRating = valueRating / 2.0f;

                        viewHolder.ratingView.setRating(valueRating);
                    } else {
                        viewHolder.ratingView.setRating(0);
                    }
                } else {
                    viewHolder.ratingView.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Sets the bar to 0 so it does not show a value left over from the row's previous
                // episode.
                viewHolder.ratingView.setRating(0);
            }

        } catch (Exception e) {
            // Errors in the text fields are only printed, and the row is returned as far as it was
            // filled.
            e.printStackTrace();
        }
        return result;
    }
}
