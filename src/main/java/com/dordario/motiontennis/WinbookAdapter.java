/*
 * Fills a list of rows, one per entry of the twelfth list, where each row shows up to twelve
 * player portraits with country flags. Slot n of a row comes from list n at the same index.
 * getView inflates or recycles a row through MyViewHolder, writes the stage number, then calls
 * assignPlayersAccordingly once per slot to load a circular portrait and a flag drawable. On the
 * row at position 0 it then scans the slots in order and marks the first empty one with an
 * animated marker over a helper background view. The helper views are kept in adapter fields so a
 * later recycle of that row can remove them.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WinbookAdapter extends ArrayAdapter<WinbookPlayer>
{
	final static int MAX_ENTRIES_PER_ROW = 12;
	Context context;
	/**
	 * Static, so one slot is shared by every instance; assignPlayersAccordingly resets it to null
	 * before each lookup, so a slot whose player has no id never shows the previous player's
	 * portrait.
	 */
	static Bitmap bitmap = null;
	Bitmap flagbitmap = null;
	/**
	 * Parallel lists read at the same index for each row: list n supplies slot n. Only
	 * opponentList12 backs the adapter, so its size sets the row count. The other lists may be
	 * shorter; assignPlayersAccordingly blanks any slot past the end of its list.
	 */
	ArrayList<WinbookPlayer> opponentList1,opponentList2,opponentList3,opponentList4,opponentList5,opponentList6,
	opponentList7,opponentList8,opponentList9,opponentList10,opponentList11,opponentList12;
	
	WinbookAdapter(Context c, ArrayList<WinbookPlayer> list1, ArrayList<WinbookPlayer> list2, ArrayList<WinbookPlayer> list3,
			ArrayList<WinbookPlayer> list4,ArrayList<WinbookPlayer> list5,ArrayList<WinbookPlayer> list6,
			ArrayList<WinbookPlayer> list7,ArrayList<WinbookPlayer> list8,ArrayList<WinbookPlayer> list9,ArrayList<WinbookPlayer> list10,
			ArrayList<WinbookPlayer> list11,ArrayList<WinbookPlayer> list12)
	{
		// Passing list12 as the backing data makes the row count equal list12.size(); the text
		// view id satisfies ArrayAdapter's default binding, but getView below fills every view
		// itself.
		super(c, R.layout.winbook_single_row, R.id.stageTextView,list12);
		context = c;
		this.opponentList1 = list1;
		this.opponentList2 = list2;
		this.opponentList3 = list3;
		this.opponentList4 = list4;
		this.opponentList5 = list5;
		this.opponentList6 = list6;
		this.opponentList7 = list7;
		this.opponentList8 = list8;
		this.opponentList9 = list9;
		this.opponentList10 = list10;
		this.opponentList11 = list11;
		this.opponentList12 = list12;
		
	}
	
	/**
	 * Caches every view lookup of one inflated row and is stored as the row's tag, so a recycled
	 * row skips the twenty-six findViewById calls.
	 */
	class MyViewHolder
	{
		TextView stageTextView;
		
		ImageView player1ImageView;
		ImageView flag1ImageView;
		ImageView player2ImageView;
		ImageView flag2ImageView;
		ImageView player3ImageView;
		ImageView flag3ImageView;
		ImageView player4ImageView;
		ImageView flag4ImageView;
		ImageView player5ImageView;
		ImageView flag5ImageView;
		ImageView player6ImageView;
		ImageView flag6ImageView;
		ImageView player7ImageView;
		ImageView flag7ImageView;
		ImageView player8ImageView;
		ImageView flag8ImageView;
		ImageView player9ImageView;
		ImageView flag9ImageView;
		ImageView player10ImageView;
		ImageView flag10ImageView;
		ImageView player11ImageView;
		ImageView flag11ImageView;
		ImageView player12ImageView;
		ImageView flag12ImageView;
		
		RelativeLayout firstPlayerHelperRelativeLayout;

		

		MyViewHolder(View v)
		{
			stageTextView = (TextView) v.findViewById(R.id.stageTextView);
			// The typeface is set once per inflation, and recycled rows keep it.
			stageTextView.setTypeface(Typefaces.KOMIKA_AXIS);
			
			player1ImageView = (ImageView) v.findViewById(R.id.player1ImageView);
			flag1ImageView = (ImageView) v.findViewById(R.id.flag1ImageView);
			player2ImageView = (ImageView) v.findViewById(R.id.player2ImageView);
			flag2ImageView = (ImageView) v.findViewById(R.id.flag2ImageView);
			player3ImageView = (ImageView) v.findViewById(R.id.player3ImageView);
			flag3ImageView = (ImageView) v.findViewById(R.id.flag3ImageView);
			player4ImageView = (ImageView) v.findViewById(R.id.player4ImageView);
			flag4ImageView = (ImageView) v.findViewById(R.id.flag4ImageView);
			player5ImageView = (ImageView) v.findViewById(R.id.player5ImageView);
			flag5ImageView = (ImageView) v.findViewById(R.id.flag5ImageView);
			player6ImageView = (ImageView) v.findViewById(R.id.player6ImageView);
			flag6ImageView = (ImageView) v.findViewById(R.id.flag6ImageView);
			player7ImageView = (ImageView) v.findViewById(R.id.player7ImageView);
			flag7ImageView = (ImageView) v.findViewById(R.id.flag7ImageView);
			player8ImageView = (ImageView) v.findViewById(R.id.player8ImageView);
			flag8ImageView = (ImageView) v.findViewById(R.id.flag8ImageView);
			player9ImageView = (ImageView) v.findViewById(R.id.player9ImageView);
			flag9ImageView = (ImageView) v.findViewById(R.id.flag9ImageView);
			player10ImageView = (ImageView) v.findViewById(R.id.player10ImageView);
			flag10ImageView = (ImageView) v.findViewById(R.id.flag10ImageView);
			player11ImageView = (ImageView) v.findViewById(R.id.player11ImageView);
			flag11ImageView = (ImageView) v.findViewById(R.id.flag11ImageView);
			player12ImageView = (ImageView) v.findViewById(R.id.player12ImageView);
			flag12ImageView = (ImageView) v.findViewById(R.id.flag12ImageView);
			
			// getView hides this on the last position and shows it on every other one.
			firstPlayerHelperRelativeLayout = (RelativeLayout) v.findViewById(R.id.firstPlayerHelperRelativeLayout);

		}

	}
	/**
	 * Fills one slot of a row with opponentList's entry at position, or blanks both images when
	 * the list has no entry there. The portrait is looked up by Facebook id first, and by Google
	 * id only when the Facebook id is null or empty. With neither id, a null bitmap is passed to
	 * BitmapUtils.getCircularBitmap. Slots blanked here are what maintainNextMatchView later
	 * detects.
	 */
	private void assignPlayersAccordingly(int position, ArrayList<WinbookPlayer> opponentList,
			ImageView playerImageView, ImageView countryFlagImageView)
	{
		if(position<opponentList.size())
		{
			final String fbId = opponentList.get(position).getFacebookId();
			final String googleId = opponentList.get(position).getGoogleId();
			// Reset because the field is static; otherwise a player with no id would inherit the
			// bitmap loaded for the previous slot.
			bitmap = null;
			if(fbId !=null && !fbId.isEmpty())
			{
				bitmap = RoloDatabaseAdapter.getinstance(context).getFacebookProfileImageForId(fbId);
			}
			else if(googleId != null && !googleId.isEmpty()) 
			{
				bitmap = RoloDatabaseAdapter.getinstance(context).getGoogleProfileImageForId(googleId);
			}
			playerImageView.setImageBitmap(BitmapUtils.getCircularBitmap(bitmap));

			final String countryCode = opponentList.get(position).getPlayerCountryCode();
			if(countryCode != null && !countryCode.isEmpty())
			{
				// The resource name is built from the lowercased code, so "FR" becomes
				// img_country_fr. getIdentifier returns 0 when no such drawable exists, and the
				// check below turns that into an empty flag.
				final int flagID = ApplicationHooks.getContext().getResources()
						.getIdentifier("img_country_"+opponentList.get(position).getPlayerCountryCode().toLowerCase(), "drawable",
								ApplicationHooks.getContext().getPackageName());
				if (flagID != 0)
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					// A sample size of 2 decodes the flag at half width and half height, so it has
					// a quarter of the pixels.
					opt.inSampleSize = 2;
					flagbitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), flagID, opt);
					countryFlagImageView.setImageBitmap(flagbitmap);
				}
				else
				{
					countryFlagImageView.setImageBitmap(null);
				}
			}
			else
			{
				countryFlagImageView.setImageBitmap(null);
			}
		}
		else
		{
			// Both images are cleared explicitly because a recycled row would otherwise keep the
			// previous row's portrait and flag.
			playerImageView.setImageBitmap(null);
			countryFlagImageView.setImageBitmap(null);
		}
	}
	/**
	 * The helper view most recently added by maintainNextMatchView; getView removes it from a
	 * recycled row that contains it and then nulls the field.
	 */
	private ImageView nextMatchHelperImageView;
	/**
	 * Marks playerImageView as the next match if its bitmap is null and no earlier slot in the
	 * scan has been marked. It returns the updated flag so getView can thread it through the slots
	 * in order, and at most one slot gets the marker. The cast expects the BitmapDrawable that
	 * setImageBitmap in assignPlayersAccordingly leaves on the slot. The helper copies the slot's
	 * layout params so it sits in the same spot. It is inserted at child index 0 so the
	 * RelativeLayout draws it beneath the other children as a background.
	 */
	private boolean maintainNextMatchView(ImageView playerImageView, boolean isNextMatchViewConfirmed)
	{
		if(((BitmapDrawable)playerImageView.getDrawable()).getBitmap()==null)
		{
			if(!isNextMatchViewConfirmed)
			{
				nextMatchHelperImageView = new ImageView(context);
				// A generated id lets getView find this helper again in a recycled row with
				// findViewById.
				nextMatchHelperImageView.setId(View.generateViewId());
				nextMatchHelperImageView.setLayoutParams(playerImageView.getLayoutParams());
				RelativeLayout vg = (RelativeLayout)(playerImageView.getParent());
				vg.addView(nextMatchHelperImageView,0);
				nextMatchHelperImageView.setBackground(ApplicationHooks.getContext().getResources().
						getDrawable(R.drawable.winbook_next_player_background));
				playerImageView.setImageResource(R.drawable.img_winbook_immediate_next_player);
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.winbook_next_match_view_animation);
				playerImageView.startAnimation(anim);
				isNextMatchViewConfirmed = true;
			}
		}
		return isNextMatchViewConfirmed;
	}
	/**
	 * Helpers for slots 10 to 12, tracked and removed the same way as nextMatchHelperImageView.
	 */
	private ImageView nextSpecialMatchHelperImageView1,nextSpecialMatchHelperImageView2,nextSpecialMatchHelperImageView3;
	/**
	 * Marks slots 10, 11 and 12 together as the next match, but only when slot 10's bitmap is null
	 * and no slot from 1 to 9 was marked; slots 11 and 12 are not checked. Each of the three gets
	 * its own helper view, marker image and animation, set up as in maintainNextMatchView.
	 */
	private boolean maintainNextSpecialMatchView(ImageView playerImageView1, ImageView playerImageView2, 
			ImageView playerImageView3, boolean isNextMatchViewConfirmed)
	{		
		if(((BitmapDrawable)playerImageView1.getDrawable()).getBitmap()==null)
		{
			if(!isNextMatchViewConfirmed)
			{
				nextSpecialMatchHelperImageView1 = new ImageView(context);
				nextSpecialMatchHelperImageView1.setId(View.generateViewId());
				nextSpecialMatchHelperImageView1.setLayoutParams(playerImageView1.getLayoutParams());
				RelativeLayout vg = (RelativeLayout)(playerImageView1.getParent());
				vg.addView(nextSpecialMatchHelperImageView1,0);
				nextSpecialMatchHelperImageView1.setBackground(ApplicationHooks.getContext().getResources().
						getDrawable(R.drawable.winbook_next_player_background));
				playerImageView1.setImageResource(R.drawable.img_winbook_immediate_next_player);
				Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.winbook_next_match_view_animation);
				playerImageView1.startAnimation(anim1);
				
				
				nextSpecialMatchHelperImageView2 = new ImageView(context);
				nextSpecialMatchHelperImageView2.setId(View.generateViewId());
				nextSpecialMatchHelperImageView2.setLayoutParams(playerImageView2.getLayoutParams());
				RelativeLayout vg2 = (RelativeLayout)(playerImageView2.getParent());
				vg2.addView(nextSpecialMatchHelperImageView2,0);
				nextSpecialMatchHelperImageView2.setBackground(ApplicationHooks.getContext().getResources().
						getDrawable(R.drawable.winbook_next_player_background));
				playerImageView2.setImageBitmap(BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(),
						R.drawable.img_winbook_immediate_next_player));
				Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.winbook_next_match_view_animation);
				playerImageView2.startAnimation(anim2);
				
				
				nextSpecialMatchHelperImageView3 = new ImageView(context);
				nextSpecialMatchHelperImageView3.setId(View.generateViewId());
				nextSpecialMatchHelperImageView3.setLayoutParams(playerImageView3.getLayoutParams());
				RelativeLayout vg3 = (RelativeLayout)(playerImageView3.getParent());
				vg3.addView(nextSpecialMatchHelperImageView3,0);
				nextSpecialMatchHelperImageView3.setBackground(ApplicationHooks.getContext().getResources().
						getDrawable(R.drawable.winbook_next_player_background));
				playerImageView3.setImageBitmap(BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(),
						R.drawable.img_winbook_immediate_next_player));
				Animation anim3 = AnimationUtils.loadAnimation(context, R.anim.winbook_next_match_view_animation);
				playerImageView3.startAnimation(anim3);
				
				isNextMatchViewConfirmed = true;
			}
		}
		return isNextMatchViewConfirmed;
	}
	/**
	 * Builds or reuses a row, then binds the stage text, the first-player helper's visibility and
	 * all twelve slots. Last it places the next-match marker on position 0, or clears animations
	 * on any other position. The slot binding must come before the marker scan because the scan
	 * reads the bitmaps that binding just set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		MyViewHolder holder;
		// A new row is inflated with attachToRoot false, because the list view attaches the row
		// itself. Its holder is built once and stored as the tag.
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.winbook_single_row, parent, false);
			holder = new MyViewHolder(row);
			row.setTag(holder);
		}
		else
		{
			// Remove helper views left over from a recycled row
			if(nextMatchHelperImageView!=null)
			{
				// Only the most recent helper is tracked, and it is removed only if this recycled
				// row contains a view with its id. A helper sitting in another row stays in place,
				// and the field keeps pointing at it.
				if(row.findViewById(nextMatchHelperImageView.getId())!=null)
				{
					RelativeLayout vg = (RelativeLayout)(nextMatchHelperImageView.getParent());
					vg.removeView(nextMatchHelperImageView);

					// Nulled so later recycles don't search for a view that has already been
					// detached.
					nextMatchHelperImageView = null;
				}
			}
			
			if(nextSpecialMatchHelperImageView1!=null)
			{
				if(row.findViewById(nextSpecialMatchHelperImageView1.getId())!=null)
				{
					RelativeLayout vg1 = (RelativeLayout)(nextSpecialMatchHelperImageView1.getParent());
					vg1.removeView(nextSpecialMatchHelperImageView1);

					nextSpecialMatchHelperImageView1 = null;
				}
			}
			
			if(nextSpecialMatchHelperImageView2!=null)
			{
				if(row.findViewById(nextSpecialMatchHelperImageView2.getId())!=null)
				{
					RelativeLayout vg2 = (RelativeLayout)(nextSpecialMatchHelperImageView2.getParent());
					vg2.removeView(nextSpecialMatchHelperImageView2);

					nextSpecialMatchHelperImageView2 = null;
				}
			}
			
			if(nextSpecialMatchHelperImageView3!=null)
			{
				if(row.findViewById(nextSpecialMatchHelperImageView3.getId())!=null)
				{
					RelativeLayout vg3 = (RelativeLayout)(nextSpecialMatchHelperImageView3.getParent());
					vg3.removeView(nextSpecialMatchHelperImageView3);

					nextSpecialMatchHelperImageView3 = null;
				}
			}

			holder = (MyViewHolder) row.getTag();
		}
		
		// Stages count down from the top: with list12 holding 5 entries, position 0 shows stage 5
		// and position 4 shows stage 1.
		final int stage = opponentList12.size() - position;
		holder.stageTextView.setText(ApplicationHooks.getContext().getString(R.string.winbook_stage, stage));
		
		// The visibility is set on every call, not only on the last row, because a recycled row
		// may have been the last row before.
		if (position == opponentList12.size() - 1)
		{
			holder.firstPlayerHelperRelativeLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.firstPlayerHelperRelativeLayout.setVisibility(View.VISIBLE);
		}

		
		//Setting player images and country flag images
		assignPlayersAccordingly(position,opponentList1,holder.player1ImageView,holder.flag1ImageView);
		assignPlayersAccordingly(position,opponentList2,holder.player2ImageView,holder.flag2ImageView);
		assignPlayersAccordingly(position,opponentList3,holder.player3ImageView,holder.flag3ImageView);
		assignPlayersAccordingly(position,opponentList4,holder.player4ImageView,holder.flag4ImageView);
		assignPlayersAccordingly(position,opponentList5,holder.player5ImageView,holder.flag5ImageView);
		assignPlayersAccordingly(position,opponentList6,holder.player6ImageView,holder.flag6ImageView);	
		assignPlayersAccordingly(position,opponentList7,holder.player7ImageView,holder.flag7ImageView);
		assignPlayersAccordingly(position,opponentList8,holder.player8ImageView,holder.flag8ImageView);
		assignPlayersAccordingly(position,opponentList9,holder.player9ImageView,holder.flag9ImageView);
		assignPlayersAccordingly(position,opponentList10,holder.player10ImageView,holder.flag10ImageView);
		assignPlayersAccordingly(position,opponentList11,holder.player11ImageView,holder.flag11ImageView);
		assignPlayersAccordingly(position,opponentList12,holder.player12ImageView,holder.flag12ImageView);

		//Maintaining next match view
		if(position==0)
		{
			// The flag starts unmarked and each call below returns true from the first empty slot
			// onward, so only the lowest-numbered empty slot among 1 to 9 is marked. For example,
			// if slots 1 to 3 hold players and slot 4 is empty, slot 4 gets the marker and slots 5
			// to 12 are left as they are.
			boolean isNextMatchViewConfirmed = false;
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player1ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player2ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player3ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player4ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player5ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player6ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player7ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player8ImageView,isNextMatchViewConfirmed);
			isNextMatchViewConfirmed = maintainNextMatchView(holder.player9ImageView,isNextMatchViewConfirmed);
			// Slots 10 to 12 are marked as a group only when none of slots 1 to 9 was marked; the
			// returned flag is not needed after this call.
			maintainNextSpecialMatchView(holder.player10ImageView,holder.player11ImageView,
					holder.player12ImageView,isNextMatchViewConfirmed);
		}
		else
		{
			// Animations are cleared on every other position so that a recycled row that was once
			// position 0 stops animating.
			holder.player1ImageView.clearAnimation();
			holder.player2ImageView.clearAnimation();
			holder.player3ImageView.clearAnimation();
			holder.player4ImageView.clearAnimation();
			holder.player5ImageView.clearAnimation();
			holder.player6ImageView.clearAnimation();
			holder.player7ImageView.clearAnimation();
			holder.player8ImageView.clearAnimation();
			holder.player9ImageView.clearAnimation();
			holder.player10ImageView.clearAnimation();
			holder.player11ImageView.clearAnimation();
			holder.player12ImageView.clearAnimation();
		}
		return row;
	}
}
