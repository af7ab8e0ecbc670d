/*
 * Maps the numeric type field of a recommendation item to the holder class that builds its row.
 * Each call constructs a new holder from the given context, parent and item. The factory keeps no
 * state and reuses nothing. A type with no case, such as 20 or 27, falls to the default holder, so
 * every call returns a non-null holder.
 */
package InternetRadio.all.lib;

import InternetRadio.all.layout.AllTypeHolder;
import InternetRadio.all.layout.ChannelHolder;
import InternetRadio.all.layout.RecomAd5Holder;
import InternetRadio.all.layout.RecomAdStyle1Holder;
import InternetRadio.all.layout.RecomAdStyle2Holder;
import InternetRadio.all.layout.RecomAdStyle3Holder;
import InternetRadio.all.layout.RecomBox21Holder;
import InternetRadio.all.layout.RecomItemHolder;
import InternetRadio.all.layout.RecomSpaceView;
import InternetRadio.all.layout.RecomThreeHolder;
import InternetRadio.all.layout.RecomTitleAdHolder;
import InternetRadio.all.layout.RecomTitleHolder;
import InternetRadio.all.layout.RecomTwoItemHolder;
import InternetRadio.all.layout.RecomTwoPairHolder;
import InternetRadio.all.layout.ViewTypeDefaultItem;
import InternetRadio.all.layout.ViewTypeFourteenItem;
import InternetRadio.all.layout.ViewTypeSeventeenItem;

import android.content.Context;
import android.view.ViewGroup;

import cn.soltetro.protocol.RecomBaseData;

public class RecomViewFactory {

	public RecomViewFactory() {

	}

	public RecomItemHolder createViewHolder(Context context, RecomBaseData item, ViewGroup parent) {
		RecomItemHolder holder = null;
		// The item must be non-null, because its type is read before any check.
		int type = item.type;
		switch (type) {
		case 1:
			holder = new ChannelHolder(context, parent, item);
			break;
			
		case 2:
			holder = new RecomTitleHolder(context, parent, item);
			break;
			
		case 3:
			holder = new RecomSpaceView(context, parent, item);
			break;
			
		case 4:
			holder = new RecomTitleAdHolder(context, parent, item);
			break;
			
		case 5:
			// Types 5 and 13 create the same holder class.
			holder = new RecomThreeHolder(context, parent, item);
			break;
			
			
		case 6:
			holder = new RecomAdStyle1Holder(context, parent, item);
			break;
			
		case 7:
			holder = new RecomAdStyle2Holder(context, parent, item);
			break;
			
		case 8:
			// Types 8, 16 and 15 share RecomTwoItemHolder and differ only in the last argument: 1,
			// 2 and 3.
			holder = new RecomTwoItemHolder(context, parent, item, 1);
			break;
			
		case 9:
		// Types 9 through 12 all create the same holder.
		case 10:
		case 11:
		case 12:
			holder = new RecomTwoPairHolder(context, parent, item);
			break;
			
		case 13:
			holder = new RecomThreeHolder(context, parent, item);
			break;
			
		case 14:
			holder = new ViewTypeFourteenItem(context, parent, item);
			break;
			
		case 15:
			holder = new RecomTwoItemHolder(context, parent, item, 3);
			break;
			
		case 16:
			holder = new RecomTwoItemHolder(context, parent, item, 2);
			break;
			
		case 17:
			holder = new ViewTypeSeventeenItem(context, parent, item);
			break;
			
		case 18:
			holder = new RecomAdStyle3Holder(context, parent, item);
			break;
			
		case 19:
			holder = new RecomAd5Holder(context, parent, item);
			break;
			
		case 21:
		// Types 21 through 26 all map to one holder class.
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			holder = new AllTypeHolder(context, parent, item);
			break;
			
		case 28:
			holder = new RecomBox21Holder(context, parent, item);
			break;
			
		// Any unlisted type, including negative values, gets the default item holder.
		default:			
			holder = new ViewTypeDefaultItem(context, parent, item);
			
			break;
		}
		
		return holder;
	}
}
