-- Part of the XMPP server stand-in: when a login replaces an older session of the same account,
-- the old session gets a bare <conflict/> stream error, without the <text/> that prosody adds, so
-- that Smack 3.2.1 reports it as "stream:error (conflict)", the kick-offline sign the app awaits.
module:hook("resource-bind", function(event)
	local session = event.session;
	local close = session.close;
	session.close = function(self, reason, ...)
		if type(reason) == "table" and reason.condition == "conflict" then reason = "conflict"; end
		return close(self, reason, ...);
	end;
end);
