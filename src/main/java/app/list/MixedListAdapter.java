/*
 * Drives a RecyclerView over one of five item kinds, fixed for each adapter by type: auto-connect
 * devices, banner ads, certificate history entries, plain dates, or user history entries.
 * onCreateViewHolder inflates the layout for that kind, confirms that its required child views
 * exist, and wraps them in a binding and a holder. onBindViewHolder casts the holder and the list
 * element back to the same kind, then copies model fields into text views or starts Coil image
 * loads. It also installs a PositionClickListener with the holder, its position and a per-kind
 * code. The items list and the listener are shared by every holder the adapter creates.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cards.BannerBinding;
import app.cards.CardBinding;
import app.crypto.FileIo;
import app.main.ActivityBinding;
import app.fido.util.AppUtils;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.fendetra.ccia.model.data.BannerAdInfo;
import com.google.android.material.card.MaterialCardView;
import com.seltavel.cloud.models.AutoConnectDevice;
import com.seltavel.cloud.models.CertificateHistory;
import com.seltavel.cloud.models.UserHistory;

import java.util.Date;
import java.util.List;

public final class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Selects the item kind: 0 devices, 1 banners, 2 certificate history, 3 dates, otherwise user history
    public final int type;

    /**
     * Raw list whose element class must match type: AutoConnectDevice, BannerAdInfo,
     * CertificateHistory, Date or UserHistory. A mismatch throws ClassCastException on bind.
     */
    public final List items;

    /**
     * Handed to every holder this adapter creates. It is null for adapters built with the
     * type-and-list constructor.
     */
    public final ItemClickListener listener;

    /**
     * Builds an adapter of any kind without a click listener, so every holder it creates carries
     * null.
     */
    public MixedListAdapter(int type, List items) {
        this.type = type;
        this.items = items;
        this.listener = null;
    }

    /**
     * Builds a banner list with a listener. type is forced to 1, so every item goes through the
     * Coil image-loading branch.
     */
    public MixedListAdapter(List bannerList, ItemClickListener listener) {
        this.type = 1;
        this.items = bannerList;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // Every kind shows one row per list element, so each case returns the list size, and an
        // empty list shows nothing.
        switch (this.type) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List list = this.items;
        switch (this.type) {
            case 0:
                // Device fields land on the generic CardBinding's six text views in an order
                // unrelated to their names. Service name goes to fifthText, registration time to
                // fourthText, last login to firstText, platform version to sixthText, nickname to
                // secondText and hardware model to thirdText.
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                AutoConnectDevice autoConnectDevice = (AutoConnectDevice) list.get(position);
                CardBinding cardBinding = deviceViewHolder.binding;
                cardBinding.fifthText.setText(autoConnectDevice.getServiceName());
                Date registeredAt = autoConnectDevice.getRegisteredAt();
                cardBinding.fourthText.setText(AppUtils.formatDate(registeredAt, "yyyy-MM-dd HH:mm:ss"));
                Date lastLoggedInAt = autoConnectDevice.getLastLoggedInAt();
                // A device with no recorded login shows the moment of binding instead, in the same
                // format. A later rebind therefore shows a later time for the same device.
                if (lastLoggedInAt == null) {
                    lastLoggedInAt = new Date();
                }
                cardBinding.firstText.setText(AppUtils.formatDate(lastLoggedInAt, "yyyy-MM-dd HH:mm:ss"));
                cardBinding.sixthText.setText(autoConnectDevice.getPlatformVersion());
                cardBinding.secondText.setText(autoConnectDevice.getNickName());
                cardBinding.thirdText.setText(autoConnectDevice.getHwModel());
                // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the holder has no
                // current position, and then this bind attaches no click handler. The same guard
                // repeats in every branch, each with its own code; the device code is 0.
                int devicePosition = deviceViewHolder.getAdapterPosition();
                if (devicePosition != -1) {
                    deviceViewHolder.itemView.setOnClickListener(new PositionClickListener(deviceViewHolder, devicePosition, 0));
                }
                break;
            case 1:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                BannerAdInfo bannerAdInfo = (BannerAdInfo) list.get(position);
                String bgUrl = bannerAdInfo.getBgUrl();
                ActivityBinding activityBinding = bannerViewHolder.binding;
                // A null or empty background URL takes the first path. That path empties the
                // background view and sends a request with null data through Coil to the same
                // view. The foreground is then stretched with FIT_XY to fill the banner.
                if (bgUrl == null || bgUrl.length() == 0) {
                    ImageView bgView = (ImageView) activityBinding.backgroundImage;
                    // Clearing the drawable first keeps a recycled banner from showing the
                    // previous item's background.
                    bgView.setImageDrawable(null);
                    ImageRequest.Builder clearBuilder = new ImageRequest.Builder(bgView.getContext());
                    clearBuilder.data(null);
                    clearBuilder.target(bgView);
                    Coil.imageLoader(bgView.getContext()).enqueue(clearBuilder.build());
                    ((ImageView) activityBinding.foregroundImage).setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    // With a background URL, the background loads from it and the foreground keeps
                    // its aspect ratio with FIT_CENTER. enqueue returns at once and Coil sets the
                    // image on the target later, so the view can stay blank briefly after binding.
                    ImageView imageView = (ImageView) activityBinding.backgroundImage;
                    String bgUrl2 = bannerAdInfo.getBgUrl();
                    ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
                    Context context = imageView.getContext();
                    ImageRequest.Builder builder = new ImageRequest.Builder(context);
                    builder.data(bgUrl2);
                    builder.target(imageView);
                    imageLoader.enqueue(builder.build());
                    ((ImageView) activityBinding.foregroundImage).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // The foreground image always loads from imgUrl in both cases, after its scale
                // type has been chosen by whether a background exists.
                ImageView imageView2 = (ImageView) activityBinding.foregroundImage;
                String imgUrl = bannerAdInfo.getImgUrl();
                ImageLoader imageLoader2 = Coil.imageLoader(imageView2.getContext());
                Context context2 = imageView2.getContext();
                ImageRequest.Builder builder2 = new ImageRequest.Builder(context2);
                builder2.data(imgUrl);
                builder2.target(imageView2);
                imageLoader2.enqueue(builder2.build());
                // Banner clicks carry code 1 and the position captured here.
                int bannerPosition = bannerViewHolder.getAdapterPosition();
                if (bannerPosition != -1) {
                    bannerViewHolder.itemView.setOnClickListener(new PositionClickListener(bannerViewHolder, bannerPosition, 1));
                }
                break;
            case 2:
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
                // Certificate history rows fill the seven text views of their own card binding.
                // The subject DN appears twice: summarised by FileIo.describeDn, and as its cn
                // value from FileIo.getDnValue.
                CertificateHistory certificateHistory = (CertificateHistory) list.get(position);
                HistoryCardBinding securePrefs = historyViewHolder.binding;
                ((TextView) securePrefs.serviceText).setText(certificateHistory.getServiceName());
                // The timestamp is shown to the second, using the same pattern as the device and
                // user history rows.
                Date date = certificateHistory.getDate();
                ((TextView) securePrefs.dateText).setText(AppUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
                ((TextView) securePrefs.customerText).setText(certificateHistory.getCustomerName());
                ((TextView) securePrefs.subjectText).setText(FileIo.describeDn(certificateHistory.getSubjectDn()));
                ((TextView) securePrefs.nameText).setText(FileIo.getDnValue(certificateHistory.getSubjectDn(), "cn"));
                ((TextView) securePrefs.deviceText).setText(certificateHistory.getDevice());
                ((TextView) securePrefs.actionText).setText(certificateHistory.getAction());
                // History clicks carry code 2.
                int historyPosition = historyViewHolder.getAdapterPosition();
                if (historyPosition != -1) {
                    historyViewHolder.itemView.setOnClickListener(new PositionClickListener(historyViewHolder, historyPosition, 2));
                }
                break;
            case 3:
                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                // Items of this kind are bare Date values. They are formatted with the pattern
                // stored in the holder's dateFormat rather than one chosen here, so every date row
                // shares one format.
                Date date2 = (Date) list.get(position);
                ((TextView) dateViewHolder.binding.textView).setText(AppUtils.formatDate(date2, dateViewHolder.dateFormat));
                int datePosition = dateViewHolder.getAdapterPosition();
                if (datePosition != -1) {
                    // Date clicks carry code 4.
                    dateViewHolder.itemView.setOnClickListener(new PositionClickListener(dateViewHolder, datePosition, 4));
                }
                break;
            default:
                UserHistoryViewHolder userHistoryViewHolder = (UserHistoryViewHolder) holder;
                // User history reuses CardBinding with a different field order from the device
                // branch. Service name goes to fifthText, time to thirdText, customer to
                // secondText, device to sixthText, action to firstText and result to fourthText.
                UserHistory userHistory = (UserHistory) list.get(position);
                CardBinding cardBinding2 = userHistoryViewHolder.binding;
                cardBinding2.fifthText.setText(userHistory.getServiceName());
                Date date3 = userHistory.getDate();
                cardBinding2.thirdText.setText(AppUtils.formatDate(date3, "yyyy-MM-dd HH:mm:ss"));
                cardBinding2.secondText.setText(userHistory.getCustomerName());
                cardBinding2.sixthText.setText(userHistory.getDevice());
                cardBinding2.firstText.setText(userHistory.getAction());
                cardBinding2.fourthText.setText(userHistory.getResult());
                int userHistoryPosition = userHistoryViewHolder.getAdapterPosition();
                if (userHistoryPosition != -1) {
                    // User history clicks carry code 6.
                    userHistoryViewHolder.itemView.setOnClickListener(new PositionClickListener(userHistoryViewHolder, userHistoryPosition, 6));
                }
                break;
        }
    }

    /**
     * viewType is ignored because getItemViewType is not overridden, so the layout depends on type
     * alone. Each layout is inflated with attachToRoot false, since RecyclerView attaches item
     * views itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.type) {
            case 0:
                // Each id below must resolve to a TextView in the device layout. The first six are
                // only checked for presence, and the last six become the CardBinding fields in
                // lookup order. The root must be a MaterialCardView, or the cast throws
                // ClassCastException.
                View deviceView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492913, viewGroup, false);
                // Tracks the view being looked up so a missing one can be reported by name
                int missingId = 2131296582;
                // Each nested check sets missingId before its lookup, so a failure names the first
                // absent view. For example, if the first two lookups succeed and the third returns
                // null, missingId holds 2131296584 when the exception is built.
                if (((TextView) deviceView.findViewById(2131296582)) != null) {
                    missingId = 2131296583;
                    if (((TextView) deviceView.findViewById(2131296583)) != null) {
                        missingId = 2131296584;
                        if (((TextView) deviceView.findViewById(2131296584)) != null) {
                            missingId = 2131296585;
                            if (((TextView) deviceView.findViewById(2131296585)) != null) {
                                missingId = 2131296587;
                                if (((TextView) deviceView.findViewById(2131296587)) != null) {
                                    missingId = 2131296592;
                                    if (((TextView) deviceView.findViewById(2131296592)) != null) {
                                        missingId = 2131296900;
                                        TextView textView = (TextView) deviceView.findViewById(2131296900);
                                        if (textView != null) {
                                            missingId = 2131296901;
                                            TextView textView2 = (TextView) deviceView.findViewById(2131296901);
                                            if (textView2 != null) {
                                                missingId = 2131296902;
                                                TextView textView3 = (TextView) deviceView.findViewById(2131296902);
                                                if (textView3 != null) {
                                                    missingId = 2131296905;
                                                    TextView textView4 = (TextView) deviceView.findViewById(2131296905);
                                                    if (textView4 != null) {
                                                        missingId = 2131296907;
                                                        TextView textView5 = (TextView) deviceView.findViewById(2131296907);
                                                        if (textView5 != null) {
                                                            missingId = 2131296912;
                                                            TextView textView6 = (TextView) deviceView.findViewById(2131296912);
                                                            if (textView6 != null) {
                                                                return new DeviceViewHolder(new CardBinding((MaterialCardView) deviceView, textView, textView2, textView3, textView4, textView5, textView6), this.listener);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a lookup returns null. getResourceName turns the recorded id
                // into its package:type/entry name for the exception message.
                throw new NullPointerException("Missing required view with ID: ".concat(deviceView.getResources().getResourceName(missingId)));
            case 1:
                // The banner layout is mapped by ActivityBinding.bind, and BannerViewHolder then
                // requires that binding's root to be a FrameLayout.
                ActivityBinding activityBinding = ActivityBinding.bind(LayoutInflater.from(viewGroup.getContext()).inflate(2131493019, viewGroup, false));
                return new BannerViewHolder(activityBinding, this.listener);
            case 2:
                // Seven ids are only checked for presence, and the next seven become the
                // HistoryCardBinding text views, passed in lookup order after the MaterialCardView
                // root.
                View historyView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492915, viewGroup, false);
                int missingId2 = 2131296575;
                // The same missingId tracking as in the device case applies: the value set just
                // before a failed lookup is the one reported.
                if (((TextView) historyView.findViewById(2131296575)) != null) {
                    missingId2 = 2131296576;
                    if (((TextView) historyView.findViewById(2131296576)) != null) {
                        missingId2 = 2131296577;
                        if (((TextView) historyView.findViewById(2131296577)) != null) {
                            missingId2 = 2131296581;
                            if (((TextView) historyView.findViewById(2131296581)) != null) {
                                missingId2 = 2131296587;
                                if (((TextView) historyView.findViewById(2131296587)) != null) {
                                    missingId2 = 2131296590;
                                    if (((TextView) historyView.findViewById(2131296590)) != null) {
                                        missingId2 = 2131296591;
                                        if (((TextView) historyView.findViewById(2131296591)) != null) {
                                            missingId2 = 2131296892;
                                            TextView textView7 = (TextView) historyView.findViewById(2131296892);
                                            if (textView7 != null) {
                                                missingId2 = 2131296894;
                                                TextView textView8 = (TextView) historyView.findViewById(2131296894);
                                                if (textView8 != null) {
                                                    missingId2 = 2131296895;
                                                    TextView textView9 = (TextView) historyView.findViewById(2131296895);
                                                    if (textView9 != null) {
                                                        missingId2 = 2131296899;
                                                        TextView textView10 = (TextView) historyView.findViewById(2131296899);
                                                        if (textView10 != null) {
                                                            missingId2 = 2131296907;
                                                            TextView textView11 = (TextView) historyView.findViewById(2131296907);
                                                            if (textView11 != null) {
                                                                missingId2 = 2131296910;
                                                                TextView textView12 = (TextView) historyView.findViewById(2131296910);
                                                                if (textView12 != null) {
                                                                    missingId2 = 2131296911;
                                                                    TextView textView13 = (TextView) historyView.findViewById(2131296911);
                                                                    if (textView13 != null) {
                                                                        return new HistoryViewHolder(new HistoryCardBinding((MaterialCardView) historyView, textView7, textView8, textView9, textView10, textView11, textView12, textView13), this.listener);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when one of the fourteen history lookups returns null, and reports
                // the id recorded last.
                throw new NullPointerException("Missing required view with ID: ".concat(historyView.getResources().getResourceName(missingId2)));
            case 3:
                // The date layout's root must itself be a TextView, since it is cast and passed as
                // both BannerBinding constructor arguments.
                View dateView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492916, viewGroup, false);
                // The null test guards the cast that follows. A root that is not a TextView fails
                // that cast with ClassCastException instead.
                if (dateView == null) {
                    throw new NullPointerException("rootView");
                }
                TextView textView14 = (TextView) dateView;
                return new DateViewHolder(new BannerBinding(textView14, textView14), this.listener);
            default:
                // Six ids are only checked for presence, and the next six become the CardBinding
                // fields in lookup order.
                View userHistoryView = LayoutInflater.from(viewGroup.getContext()).inflate(2131492918, viewGroup, false);
                int missingId3 = 2131296575;
                if (((TextView) userHistoryView.findViewById(2131296575)) != null) {
                    missingId3 = 2131296576;
                    if (((TextView) userHistoryView.findViewById(2131296576)) != null) {
                        missingId3 = 2131296577;
                        if (((TextView) userHistoryView.findViewById(2131296577)) != null) {
                            missingId3 = 2131296586;
                            if (((TextView) userHistoryView.findViewById(2131296586)) != null) {
                                missingId3 = 2131296587;
                                if (((TextView) userHistoryView.findViewById(2131296587)) != null) {
                                    missingId3 = 2131296590;
                                    if (((TextView) userHistoryView.findViewById(2131296590)) != null) {
                                        missingId3 = 2131296892;
                                        TextView textView15 = (TextView) userHistoryView.findViewById(2131296892);
                                        if (textView15 != null) {
                                            missingId3 = 2131296894;
                                            TextView textView16 = (TextView) userHistoryView.findViewById(2131296894);
                                            if (textView16 != null) {
                                                missingId3 = 2131296895;
                                                TextView textView17 = (TextView) userHistoryView.findViewById(2131296895);
                                                if (textView17 != null) {
                                                    missingId3 = 2131296906;
                                                    TextView textView18 = (TextView) userHistoryView.findViewById(2131296906);
                                                    if (textView18 != null) {
                                                        missingId3 = 2131296907;
                                                        TextView textView19 = (TextView) userHistoryView.findViewById(2131296907);
                                                        if (textView19 != null) {
                                                            missingId3 = 2131296910;
                                                            TextView textView20 = (TextView) userHistoryView.findViewById(2131296910);
                                                            if (textView20 != null) {
                                                                // The same CardBinding class serves both the device
                                                                // layout and this user history layout, each built
                                                                // from its own six TextViews.
                                                                return new UserHistoryViewHolder(new CardBinding((MaterialCardView) userHistoryView, textView15, textView16, textView17, textView18, textView19, textView20), this.listener);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when one of the twelve user history lookups returns null, and names
                // the id recorded last.
                throw new NullPointerException("Missing required view with ID: ".concat(userHistoryView.getResources().getResourceName(missingId3)));
        }
    }
}
