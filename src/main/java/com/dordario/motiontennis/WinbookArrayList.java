/*
 * Prepares twelve parallel player lists for WinbookAdapter. The constructor reverses each list in
 * place, then inserts one blank entry at the front of list12 and at the front of every other list
 * still shorter than list12. The getters return the same list objects, so building this object
 * changes the caller's lists. The blank entries have null ids, which the adapter shows as empty
 * slots and, on the first row, as candidates for the next-match marker.
 */
package com.dordario.motiontennis;

import java.util.ArrayList;
import java.util.Collections;

public class WinbookArrayList
{

	ArrayList<WinbookPlayer> list1,list2,list3,list4,list5,list6,list7,list8,list9,
		list10,list11,list12;

	public WinbookArrayList(ArrayList<WinbookPlayer> list1, ArrayList<WinbookPlayer> list2,
			ArrayList<WinbookPlayer> list3, ArrayList<WinbookPlayer> list4,ArrayList<WinbookPlayer> list5,
			ArrayList<WinbookPlayer> list6,ArrayList<WinbookPlayer> list7,ArrayList<WinbookPlayer> list8,
			ArrayList<WinbookPlayer> list9,ArrayList<WinbookPlayer> list10,ArrayList<WinbookPlayer> list11,
			ArrayList<WinbookPlayer> list12)
	{
		// The fields keep the caller's references, not copies, so the reversals below also reorder
		// the caller's lists.
		this.list1 = list1;
		this.list2 = list2;
		this.list3 = list3;
		this.list4 = list4;
		this.list5 = list5;
		this.list6 = list6;
		this.list7 = list7;
		this.list8 = list8;
		this.list9 = list9;
		this.list10 = list10;
		this.list11 = list11;
		this.list12 = list12;
		
		Collections.reverse(this.list1);
		Collections.reverse(this.list2);
		Collections.reverse(this.list3);
		Collections.reverse(this.list4);
		Collections.reverse(this.list5);
		Collections.reverse(this.list6);
		Collections.reverse(this.list7);
		Collections.reverse(this.list8);
		Collections.reverse(this.list9);
		Collections.reverse(this.list10);
		Collections.reverse(this.list11);
		Collections.reverse(this.list12);
		
		// list12 always gains one blank at index 0, and each other list gains one only if it is
		// shorter than list12's new size. For example, with list12 holding 3 players (4 after the
		// insert), a list of 4 is left as it is and a list of 2 grows to 3, still one short. At
		// most one blank is added per list.
		this.list12.add(0,new WinbookPlayer(null, null, null));
		if(this.list11.size()<this.list12.size())
		{
			this.list11.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list10.size()<this.list12.size())
		{
			this.list10.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list9.size()<this.list12.size())
		{
			this.list9.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list8.size()<this.list12.size())
		{
			this.list8.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list7.size()<this.list12.size())
		{
			this.list7.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list6.size()<this.list12.size())
		{
			this.list6.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list5.size()<this.list12.size())
		{
			this.list5.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list4.size()<this.list12.size())
		{
			this.list4.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list3.size()<this.list12.size())
		{
			this.list3.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list2.size()<this.list12.size())
		{
			this.list2.add(0,new WinbookPlayer(null, null, null));
		}
		if(this.list1.size()<this.list12.size())
		{
			this.list1.add(0,new WinbookPlayer(null, null, null));
		}
	}
	public ArrayList<WinbookPlayer> getListOne()
	{
		return list1;
	}
	public ArrayList<WinbookPlayer> getListTwo()
	{
		return list2;
	}
	public ArrayList<WinbookPlayer> getListThree()
	{
		return list3;
	}
	public ArrayList<WinbookPlayer> getListFour()
	{
		return list4;
	}
	public ArrayList<WinbookPlayer> getListFive()
	{
		return list5;
	}
	public ArrayList<WinbookPlayer> getListSix()
	{
		return list6;
	}
	public ArrayList<WinbookPlayer> getListSeven()
	{
		return list7;
	}
	public ArrayList<WinbookPlayer> getListEight()
	{
		return list8;
	}
	public ArrayList<WinbookPlayer> getListNine()
	{
		return list9;
	}
	public ArrayList<WinbookPlayer> getListTen()
	{
		return list10;
	}
	public ArrayList<WinbookPlayer> getListEleven()
	{
		return list11;
	}
	public ArrayList<WinbookPlayer> getListTwelve()
	{
		return list12;
	}
}
