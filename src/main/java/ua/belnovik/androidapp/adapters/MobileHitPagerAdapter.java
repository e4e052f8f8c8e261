/*
 * Builds one swipeable page per melody, each showing a cover image, the artist and title, and
 * play, order and gift controls. All pages share one MediaPlayer held by the adapter. Starting a
 * melody on one page releases whatever was playing and resets the icon of the page that started
 * it, and the stored position tells a second tap on the same page to stop. Ordering and gifting
 * each build an AssaResp, send its string form through a Retrofit RestApi with an XML converter,
 * and keep a non-cancelable progress dialog up until the callback arrives. Every outcome ends in a
 * dialog, plus a toast in debug mode.
 */
package ua.belnovik.androidapp.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

import ua.belnovik.androidapp.R;
import ua.belnovik.androidapp.models.AssaResp;
import ua.belnovik.androidapp.models.RingModel;
import ua.belnovik.androidapp.server.RestApi;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.DataUtils;
import ua.belnovik.androidapp.utils.Exceptions;

public class MobileHitPagerAdapter extends PagerAdapter {

    private static final String TAG = "MobileHitPagerAdapter";
    /**
     * Value of positionPlaying when no page owns the player; pager positions start at 0, so -1
     * never matches a page.
     */
    private static final int NOTHING_IS_PLAYING = -1;
    /**
     * Becomes true as soon as prepareAsync is called, before any sound is heard, and is cleared on
     * a stop tap or on a player error.
     */
    private boolean isPlaying = false;
    private int positionPlaying = NOTHING_IS_PLAYING;
    private LayoutInflater li;
    private Context context;
    /**
     * Replaced each time the gift dialog opens; getPhone and isDataValid read it, so they need
     * showGiftDialog to have run first.
     */
    private EditText etPhoneNumber;
    private Dialog giftDialog;
    /**
     * Holds only the most recent progress dialog from showLoading, and hideLoading dismisses that
     * one.
     */
    private ProgressDialog pd;

    /**
     * The only player instance; a new one is created for every play tap and the old one is
     * released first.
     */
    private MediaPlayer player;
    /**
     * Icon of the page that last started playback, kept so another page can switch it back to the
     * play image.
     */
    private ImageView iconPlaying;
    private ArrayList<RingModel> melodyInfoModels;
    private AQuery aq;

    public MobileHitPagerAdapter(Context context) {
        this.context = context;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        melodyInfoModels = new ArrayList<>();
        aq = new AQuery(context);
    }

    /**
     * Replaces the whole list instead of appending, and copies into the adapter's own list so
     * later changes to the caller's list do not reach the pager; notifyDataSetChanged makes the
     * pager ask getCount again.
     */
    public void addItems(ArrayList<RingModel> items) {
        melodyInfoModels.clear();
        melodyInfoModels.addAll(items);
        notifyDataSetChanged();

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated unattached and added to the container by hand below, so the object returned is
        // the page view itself, which isViewFromObject relies on.
        View view = li.inflate(R.layout.fragment_mobile_hit_page_full, container, false);

        ImageView ivMobileHitItemFull = (ImageView) view.findViewById(R.id.ivMobileHitItemFull);
        TextView tvMobileHitArtistFull = (TextView) view.findViewById(R.id.tvMobileHitArtistFull);
        TextView tvMobileHitTitleFull = (TextView) view.findViewById(R.id.tvMobileHitTitleFull);
        final ImageView ivPlayIcon = (ImageView) view.findViewById(R.id.ivPlayIcon);
        Button btMobileHitOrder = (Button) view.findViewById(R.id.btMobileHitOrder);
        Button btMobileHitMakeAGift = (Button) view.findViewById(R.id.btMobileHitMakeAGift);


        // The cover is resized to a square whose side is this dimension in pixels.
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.mobile_hit_full_image_size);

        Picasso.with(context).load(melodyInfoModels.get(position).getPicture()).resize(imageSize, imageSize).into(ivMobileHitItemFull);


        tvMobileHitArtistFull.setText(melodyInfoModels.get(position).getArtist());
        tvMobileHitTitleFull.setText(melodyInfoModels.get(position).getName());
        // A melody with an empty or null link gets no listener, so its play icon does nothing when
        // tapped.
        if (!TextUtils.isEmpty(melodyInfoModels.get(position).getLink())) {
            ivPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // the flag and the player belong to the page that started them
                        if (isPlaying && positionPlaying == position) {
                            ivPlayIcon.setImageResource(R.drawable.play_button);
                            // released rather than paused: the next play starts a new player,
                            // and the melody may still be loading
                            killMediaPlayer();
                            isPlaying = false;
                        } else {
                            // Tapping a different page, or the same page after a stop, resets the
                            // previous icon and releases its player before a new one is built. For
                            // example, with page 2 playing and page 5 tapped, icon 2 shows play,
                            // page 5's player is created, and positionPlaying becomes 5.
                            if (iconPlaying != null) iconPlaying.setImageResource(R.drawable.play_button);
                            killMediaPlayer();
                            player = new MediaPlayer();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // A bad link throws here, before the icon and flags below are updated,
                            // and the exception goes to the catch at the end of this listener.
                            player.setDataSource(melodyInfoModels.get(position).getLink());
                            // prepared off the UI thread, so a slow network does not freeze the screen
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            // Returning true tells MediaPlayer the error was handled, so it does
                            // not go on to call a completion listener.
                            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    ivPlayIcon.setImageResource(R.drawable.play_button);
                                    isPlaying = false;
                                    showInfoDialog(context.getString(R.string.error_0000));
                                    return true;
                                }
                            });
                            player.prepareAsync();
                            // The pause icon and the flags are set right after the asynchronous
                            // prepare starts, so a second tap while the melody is still loading
                            // counts as a stop.
                            ivPlayIcon.setImageResource(R.drawable.pause);
                            iconPlaying = ivPlayIcon;
                            positionPlaying = position;
                            isPlaying = true;
                        }
                    } catch (Exception e) {
                        showInfoDialog(context.getString(R.string.error_0000));
                    }
                }
            });
        }
        btMobileHitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message joins three parts with spaces, for example the confirm text, then a
                // price of 10, then the per-month text; only the positive button sends the order.
                new AlertDialog.Builder(context).setTitle(null)
                        .setMessage(context.getString(R.string.confirm_order_of_mobile_hit_for) + " " + melodyInfoModels.get(position).getPrice() + " " + context.getString(R.string.val_per_month))
                        .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, melodyInfoModels.get(position).getId() + "");
                                confirmMelody(melodyInfoModels.get(position).getId());
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });
        // The gift flow asks for the recipient number first, and the request is sent only from
        // that dialog.
        btMobileHitMakeAGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showGiftDialog(melodyInfoModels.get(position).getId());
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; playback state lives in the adapter, not in the page.
        container.removeView((View) object);
    }

    /**
     * The field keeps its reference after release; any exception thrown by release is only
     * printed.
     */
    public void killMediaPlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return melodyInfoModels == null ? 0 : melodyInfoModels.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated view as the page key.
        return view == object;
    }

    private void confirmMelody(int melodyID) {
        showLoading();
        RestApi api = getRestApi("ASSA_CONFIRM-MELODY==");
        new DataUtils(context);
        AssaResp resp = new AssaResp();
        resp.setAction("CONFIRM-MELODY");
        resp.setPhone(DataUtils.getPhone());
        resp.setMelodyID(melodyID);
        resp.setDefault(1);
        resp.setPeriod(1);

        // The request body is resp.toString(), and the reply is parsed into an AssaResp by the XML
        // converter set up in getRestApi.
        api.sendMobileHitRequest(resp.toString(), new Callback<AssaResp>() {
            @Override
            public void success(AssaResp respObj, Response response) {
                hideLoading();
                // A null error code or "0" counts as success. Any other code is parsed with
                // Integer.valueOf, which throws NumberFormatException on a non-numeric code, and
                // is turned into a message by errorCodeASSAHandler.
                if (respObj.getError_code() != null && !respObj.getError_code().equals("0")) {
                    if (Exceptions.debug) {
                        Toast.makeText(context, respObj.getText(), Toast.LENGTH_SHORT).show();
                    }
                    showInfoDialog(new Exceptions(context).errorCodeASSAHandler(Integer.valueOf(respObj.getError_code())));
                } else {
                    // Not cancelable, so only the Ok button closes it; the empty handler still
                    // dismisses, since the builder's buttons close the dialog by default.
                    new AlertDialog.Builder(context).setTitle(null).setCancelable(false)
                            .setMessage(context.getString(R.string.application_accepted_for_processing))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                if (Exceptions.debug) {
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                }
                showInfoDialog(context.getString(R.string.error_0000));
            }
        });
    }

    private void showGiftDialog(final int melodyID) {

        giftDialog = new Dialog(context);
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.setCancelable(true);
        // Back closes the dialog, but a touch outside it does not, so a half-typed number is not
        // lost by accident.
        giftDialog.setCanceledOnTouchOutside(false);
        giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        giftDialog.setContentView(R.layout.window_gift_mellody);
        giftDialog.show();

        etPhoneNumber = (EditText) giftDialog.findViewById(R.id.etPhoneNumber);

        TextView tvMobileHitOk = (TextView) giftDialog.findViewById(R.id.text_view_ok);
        tvMobileHitOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On valid input the gift is sent and the dialog closes. On invalid input the
                // dialog stays open, with the error dialog shown over it.
                if (isDataValid()) {
                    makeGift(getPhone(), melodyID);
                    giftDialog.dismiss();
                } else {
                    showInfoDialog(context.getString(R.string.error_0010));

                }
            }
        });

        TextView tvCancel = (TextView) giftDialog.findViewById(R.id.text_view_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
            }
        });
    }

    // entered number without its first four characters (the prefix)
    public String getPhone() {
        // substring(4) throws StringIndexOutOfBoundsException when fewer than four characters are
        // entered, which is why isDataValid checks the length first.
        return etPhoneNumber.getText().toString().substring(4, etPhoneNumber.getText().length()).trim();
    }

    public boolean isDataValid() {

        // The && short-circuits, so getPhone runs only when at least 4 characters exist. For
        // example, a 4-character prefix followed by 9 digits is 13 characters, which leaves 9 and
        // passes; trim means spaces after the prefix do not count.
        return etPhoneNumber.length() >= 4 && getPhone().length() == 9;

    }

    /**
     * Sends the same kind of request as confirmMelody with a gift action: the typed number is the
     * destination and the stored phone is the giver. The callbacks are handled the same way.
     */
    private void makeGift(String destination, int MelodyId) {
        showLoading();
        RestApi api = getRestApi("ASSA_CONFIRM-MELODY==");
        new DataUtils(context);
        AssaResp resp = new AssaResp();
        resp.setAction("make-gift");
        resp.setDestination(destination);
        resp.setGiver(DataUtils.getPhone());
        resp.setMelodyID(MelodyId);

        api.sendMobileHitRequest(resp.toString(), new Callback<AssaResp>() {
            @Override
            public void success(AssaResp respObj, Response response) {
                hideLoading();
                if (respObj.getError_code() != null && !respObj.getError_code().equals("0")) {
                    if (Exceptions.debug) {
                        Toast.makeText(context, respObj.getText(), Toast.LENGTH_SHORT).show();
                    }
                    showInfoDialog(new Exceptions(context).errorCodeASSAHandler(Integer.valueOf(respObj.getError_code())));
                } else {
                    new AlertDialog.Builder(context).setTitle(null).setCancelable(false)
                            .setMessage(context.getString(R.string.application_accepted_for_processing))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                if (Exceptions.debug) {
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                }
                showInfoDialog(context.getString(R.string.error_0000));
            }
        });
    }

    /**
     * Builds a new RestAdapter on every call. It logs in full only when Exceptions.debug is set,
     * under the given tag, and uses a SimpleXML Persister with the given prolog format.
     */
    private RestApi getRestApi(String logStr) {
        RestApi rest = new RestAdapter
                .Builder()
                .setEndpoint(ServiceFacade.serverUrl("http://203.0.113.10/crbt"))
                .setClient(new OkClient(ServiceFacade.getInstance().getClient()))
                .setLogLevel(Exceptions.debug ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog(logStr))
                .setConverter(new SimpleXMLConverter(new Persister(new Format("<?xml version=\"1.0\">"))))
                .build()
                .create(RestApi.class);
        return rest;
    }

    /**
     * Creates a new dialog on each call. setContentView must come before the findViewById calls,
     * or they find nothing.
     */
    public void showInfoDialog(String message) {
        final Dialog infoDialog = new Dialog(context);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setCancelable(true);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.window_message);
        infoDialog.show();
        TextView messageView = ((TextView) infoDialog.findViewById(R.id.message));
        messageView.setText(message);
        TextView buttonOk = (TextView) infoDialog.findViewById(R.id.text_view_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

    /**
     * Not cancelable, so the user cannot close it; each request callback calls hideLoading first,
     * before any other step.
     */
    public void showLoading() {

        pd = new ProgressDialog(context);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * The null check covers a call made before any showLoading.
     */
    public void hideLoading() {
        if (pd != null) {
            pd.dismiss();
        }
    }
}
